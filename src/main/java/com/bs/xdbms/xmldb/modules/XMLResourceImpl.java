/*
 * XML resource of the XML:DB API that keeps its content as a DOM node: setContentAsDOM stores the
 * node and getContentAsDOM returns that same reference. The constructor fills the id, type tag and
 * parent collection inherited from ResourceImpl.
 */
package com.bs.xdbms.xmldb.modules;

import com.bs.xdbms.xmldb.base.ResourceImpl;

import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.XMLResource;

public final class XMLResourceImpl extends ResourceImpl implements
		XMLResource {
	
	/**
	 * Null until setContentAsDOM is called, and held exactly as it was passed in.
	 */
	private Node content;

	public XMLResourceImpl(String resourceId, Collection parent) {
		this.id = resourceId;
		this.type = "XMLResource";
		this.parentCollection = parent;
	}

	/**
	 * The document id is the same string that was given to the constructor as the resource id.
	 */
	public String getDocumentId() throws XMLDBException {
		return this.id;
	}

	public void getContentAsSAX(ContentHandler handler) throws XMLDBException {
	}

	public Node getContentAsDOM() throws XMLDBException {
		return content;
	}

	public void setContentAsDOM(Node content) throws XMLDBException {
		this.content = content;
	}

	public ContentHandler setContentAsSAX() throws XMLDBException {
		return null;
	}

	public void setSAXFeature(String feature, boolean value) {
	}

	public boolean getSAXFeature(String feature) {
		return false;
	}
}
