package com.bs.xdbms.cli;

import org.w3c.dom.Document;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.XMLResource;

/**
* This class implements a command that updates existing resource in a
* collection.
*/
class Update extends AbstractCommand {
    private String xml;

    public Update(Collection collection, String arg) {
        currentCollection = collection;
        xml = arg;
    }

    // update the collection
    public void execute() throws Exception {
        System.out.println("Updating " + xml + " in the collection.");

        Collection col = null;

        try {
            col = getCurrentCollection();
            // The new content is read before the removal, so a read failure keeps the old resource.
            Document document = getDocument(xml);

            col.removeResource(col.getResource(xml));

            XMLResource resource  = (XMLResource) col.createResource(xml, "XMLResource");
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
