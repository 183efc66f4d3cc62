/*
 * Uses the XML:DB API the way the shell does: it registers Database with DatabaseManager, opens
 * the root collection by URI and gets CollectionManagementService from it. The tests that create
 * collections make a child of the root with a time-based name and remove it in finally, so the
 * child is removed even when an assertion fails. The checks cover resolving a nested path, null
 * for a missing path, refusal of a wrong password, removing a stored resource, and a store that
 * fails.
 */
package com.bs.xdbms.xmldb.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.bs.xdbms.util.ConnectionManager;
import com.bs.xdbms.util.Constants;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xmldb.api.DatabaseManager;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.CollectionManagementService;
import org.xmldb.api.modules.XMLResource;

/**
 * The driver as the shell joins it, against MariaDB.
 */
public class DatabaseTest {

	private static final String ROOT = "xmldb:myxdb://localhost/root";

	private static Collection root() throws Exception {
		// Every test calls root(), so each one registers a new Database before it asks for a
		// collection.
		DatabaseManager.registerDatabase(new Database());
		return DatabaseManager.getCollection(ROOT, "root", "");
	}

	private static CollectionManagementService service(Collection collection) throws Exception {
		return (CollectionManagementService) collection.getService("CollectionManagementService", "1.0");
	}

	@Test
	public void getCollectionResolvesANestedPath() throws Exception {
		String name = "t" + System.nanoTime();
		CollectionManagementService service = service(root());
		Collection parent = service.createCollection(name);
		// b is created through the new collection's own service, so the path has two levels below
		// the root.
		service(parent).createCollection("b");
		try {
			Collection nested = DatabaseManager.getCollection(ROOT + "/" + name + "/b", "root", "");
			assertEquals("b", nested.getName());
			// The absolute path starts with /root, the name of the root collection, not with the
			// URI.
			assertEquals("/root/" + name + "/b", nested.getProperty(Constants.XDB_COLLECTION_ABSOLUTE_PATH));
			// The parents are compared by their OID property rather than as objects.
			assertEquals(parent.getProperty(Constants.XDB_COLLECTION_OID),
					nested.getParentCollection().getProperty(Constants.XDB_COLLECTION_OID));
		} finally {
			// Removing the outer collection takes b with it.
			service.removeCollection(name);
		}
	}

	@Test
	public void getCollectionGivesNullForAMissingPathAndRefusesWhatItCannotOpen() throws Exception {
		root();
		// A path that leads to no collection gives null, not an exception.
		assertNull(DatabaseManager.getCollection(ROOT + "/missing", "root", ""));
		try {
			DatabaseManager.getCollection(ROOT, "root", "wrong");
			fail("wrong password");
		} catch (XMLDBException e) {
		} finally {
			// The password that works is put back in ConnectionManager, so connections made later
			// in this JVM don't use "wrong".
			ConnectionManager.setPassword("");
		}
	}

	@Test
	public void storedResourceIsRemovedWithoutAFetchAndAFailedStoreIsReported() throws Exception {
		String name = "t" + System.nanoTime();
		CollectionManagementService service = service(root());
		Collection collection = service.createCollection(name);
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			document.appendChild(document.createElement("a"));
			XMLResource resource = (XMLResource) collection.createResource("a.xml", "XMLResource");
			resource.setContentAsDOM(document);
			collection.storeResource(resource);
			// The resource is removed right after it is stored, through the same object and with
			// no getResource in between; only then must the lookup find nothing.
			collection.removeResource(resource);
			assertNull(collection.getResource("a.xml"));

			// Pads to 300 characters with leading spaces, so the id ends in long.xml; storing it
			// must fail and reach the caller as an XMLDBException.
			String id = String.format("%300s", "long.xml");
			resource = (XMLResource) collection.createResource(id, "XMLResource");
			resource.setContentAsDOM(document);
			try {
				collection.storeResource(resource);
				fail(id);
			} catch (XMLDBException e) {
			}
		} finally {
			service.removeCollection(name);
		}
	}
}
