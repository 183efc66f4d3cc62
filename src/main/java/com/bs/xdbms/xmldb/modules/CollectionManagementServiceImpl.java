package com.bs.xdbms.xmldb.modules;

import com.bs.xdbms.persistence.DBUpdater;
import com.bs.xdbms.persistence.OIDManager;
import com.bs.xdbms.util.ConnectionManager;
import com.bs.xdbms.util.ExtendedModelLoader;
import com.bs.xdbms.xmldb.base.CollectionImpl;
import com.bs.xdbms.xmldb.base.ServiceImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.xmldb.api.base.Collection;
import org.xmldb.api.base.ErrorCodes;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.CollectionManagementService;

/**
 * Creates and removes child collections of the collection bound by getService. Each call works on a
 * connection of its own, which it commits and closes; on failure nothing is committed.
 */
public final class CollectionManagementServiceImpl extends ServiceImpl implements CollectionManagementService {

	public String getName() throws XMLDBException {
		return "CollectionManagementService";
	}

	public String getVersion() throws XMLDBException {
		return "1.0";
	}

	/**
	 * Stores the new collection under the bound one and registers it among its children.
	 */
	public Collection createCollection(String name) throws XMLDBException {
		Connection connection = null;
		try {
			connection = ConnectionManager.createConnection();
			OIDManager oidManager = new OIDManager(connection);
			long oid = oidManager.getUniqueOID("collection");

			String sql = "INSERT INTO XDB_COLLECTION (XDB_COLLECTION_OID,NAME,PARENT) VALUES (?,?,?)";
			PreparedStatement pstmt = connection.prepareStatement(sql);
			pstmt.setLong(1, oid);
			pstmt.setString(2, name);
			pstmt.setLong(3, ((CollectionImpl) collection).getOID());
			pstmt.executeUpdate();
			pstmt.close();
			oidManager.commit();

			CollectionImpl child = new CollectionImpl(name, oid, collection);
			((CollectionImpl) collection).addChildCollection(child);
			return child;
		} catch (Exception e) {
			throw new XMLDBException(ErrorCodes.VENDOR_ERROR, "CollectionManagementServiceImpl.createCollection() " + e);
		} finally {
			close(connection);
		}
	}

	/**
	 * Deletes the named child collection with its documents and all collections under it. Closing
	 * the removed collection, which is left to the caller, closes those under it too.
	 */
	public void removeCollection(String name) throws XMLDBException {
		Connection connection = null;
		try {
			connection = ConnectionManager.createConnection();
			DBUpdater updater = new DBUpdater(connection);
			remove(collection.getChildCollection(name), connection, updater);
			updater.commit();
		} catch (Exception e) {
			throw new XMLDBException(ErrorCodes.VENDOR_ERROR, "CollectionManagementServiceImpl.removeCollection() " + e);
		} finally {
			close(connection);
		}
		((CollectionImpl) collection).removeChildCollection(name);
	}

	/**
	 * Children go first, then the documents, then the collection's own row.
	 */
	private void remove(Collection col, Connection connection, DBUpdater updater) throws Exception {
		String[] children = col.listChildCollections();
		for (int i = 0; i < children.length; i++) {
			remove(col.getChildCollection(children[i]), connection, updater);
		}

		ExtendedModelLoader loader = new ExtendedModelLoader(connection);
		String[] docNames = loader.loadDocumentNames(col);
		for (int i = 0; i < docNames.length; i++) {
			updater.delete(loader.loadDocument(col, docNames[i]));
		}

		String sql = "DELETE FROM XDB_COLLECTION WHERE XDB_COLLECTION_OID = ?";
		PreparedStatement pstmt = connection.prepareStatement(sql);
		pstmt.setLong(1, ((CollectionImpl) col).getOID());
		pstmt.executeUpdate();
		pstmt.close();
	}

	/**
	 * Closing without a commit drops what the connection did.
	 */
	private void close(Connection connection) {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
