/*
 * XPath query service of the XML:DB API, with namespace-prefix, collection-wide query and
 * single-resource query operations; its name, version and the collection set through setCollection
 * come from ServiceImpl.
 */
package com.bs.xdbms.xmldb.modules;

import com.bs.xdbms.xmldb.base.ServiceImpl;

import org.xmldb.api.base.ResourceSet;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.XPathQueryService;

public final class XPathQueryServiceImpl extends ServiceImpl implements XPathQueryService {

	public void setNamespace(String prefix, String uri) throws XMLDBException {
	}

	public String getNamespace(String prefix) throws XMLDBException {
		return null;
	}

	public void removeNamespace(String prefix) throws XMLDBException {
	}

	public void clearNamespaces() throws XMLDBException {
	}

	public ResourceSet query(String Xpath) throws XMLDBException {
		return null;
	}

	public ResourceSet queryResource(String id, String Xpath) throws XMLDBException {
		return null;
	}
}
