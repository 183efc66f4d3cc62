package com.bs.xdbms.xmldb.base;

import static org.junit.Assert.assertEquals;

import com.bs.xdbms.util.Constants;

import org.junit.Test;
import org.xmldb.api.DatabaseManager;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.Configurable;
import org.xmldb.api.modules.CollectionManagementService;

/**
 * The driver as the shell joins it, against MariaDB.
 */
public class DatabaseTest {

	@Test
	public void getCollectionResolvesANestedPath() throws Exception {
		DatabaseManager.registerDatabase(new Database());
		Collection root = DatabaseManager.getCollection("xmldb:myxdb://localhost/root", "root", "");
		String name = "t" + System.nanoTime();
		CollectionManagementService service = (CollectionManagementService) root.getService("CollectionManagementService", "1.0");
		Collection parent = service.createCollection(name);
		((CollectionManagementService) parent.getService("CollectionManagementService", "1.0")).createCollection("b");
		try {
			Collection nested = DatabaseManager.getCollection("xmldb:myxdb://localhost/root/" + name + "/b", "root", "");
			assertEquals("b", nested.getName());
			assertEquals("/root/" + name + "/b", ((Configurable) nested).getProperty(Constants.XDB_COLLECTION_ABSOLUTE_PATH));
			assertEquals(((Configurable) parent).getProperty(Constants.XDB_COLLECTION_OID),
					((Configurable) nested.getParentCollection()).getProperty(Constants.XDB_COLLECTION_OID));
		} finally {
			service.removeCollection(name);
		}
	}
}
