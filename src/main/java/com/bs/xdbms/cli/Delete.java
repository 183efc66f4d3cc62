/*
 * Removes the named resource from the shell's current collection: it fetches the resource by name,
 * passes that handle to removeResource, and prints any failure instead of rethrowing.
 */
package com.bs.xdbms.cli;

import org.xmldb.api.base.Collection;

class Delete extends AbstractCommand {

	private String xml;

	public Delete(Collection collection, String arg) {
		currentCollection = collection;
		this.xml = arg;
	}

	public void execute() throws Exception {
		System.out.println("Removing " + xml + " from the collection.");

		Collection col = null;

		try {
			col = getCurrentCollection();
			col.removeResource(col.getResource(xml));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
