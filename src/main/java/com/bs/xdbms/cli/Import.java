/*
 * Stores a document in the shell's current collection under the argument's name: the inherited
 * getDocument supplies the DOM, which is set on a new XMLResource and then stored.
 */
package com.bs.xdbms.cli;

import org.w3c.dom.Document;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.XMLResource;

class Import extends AbstractCommand {
	private String xml;

	public Import(Collection collection, String arg) {
		currentCollection = collection;
		xml = arg;
	}

	public void execute() throws Exception {

		System.out.println("Importing " + xml + " to the collection.");

		Collection col = null;

		try {
			col = getCurrentCollection();
			Document document = getDocument(xml);
			// The resource only reaches the database at storeResource; createResource just builds
			// it.
			XMLResource resource = (XMLResource) col.createResource(xml, "XMLResource");
			resource.setContentAsDOM(document);
			col.storeResource(resource);

		} catch (XMLDBException e) {
			e.printStackTrace();
			System.err.println("XML:DB Exception occured " + e.errorCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
