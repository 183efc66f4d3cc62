/*
 * Prints the name of each resource in the shell's current collection, one per line. XML:DB errors
 * also print their error code, and no exception escapes execute.
 */
package com.bs.xdbms.cli;

import org.xmldb.api.base.Collection;
import org.xmldb.api.base.XMLDBException;

class ListResources extends AbstractCommand {

	public ListResources(Collection collection) {
		currentCollection = collection;
	}

	public void execute() throws Exception {

		Collection collection = null;

		try {
			collection = getCurrentCollection();

			// An empty collection prints nothing.
			String[] resources = collection.listResources();

			for (int i = 0; i < resources.length; i++) {
				System.out.println("XML document: " + resources[i]);
			}

		} catch (XMLDBException e) {
			e.printStackTrace();
			System.err.println("XML:DB Exception occured " + e.errorCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
