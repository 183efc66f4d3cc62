/*
 * Runs against the live database: one test checks that a commit on a connection the server has
 * killed raises SQLException from each of DBUpdater, OIDManager and ModelLoader; the other checks
 * that OIDManager gives no id when NEXT_OID has no rows.
 */
package com.bs.xdbms.persistence;

import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;

/**
 * Commits and object ids on the MariaDB server that mariadb.sh starts.
 */
public class TransactionTest {

	private static Connection connect() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://localhost/MYXDB_2003", "root", "");
	}

	@Test
	public void aCommitOverALostConnectionIsReported() throws Exception {
		Connection connection = connect();
		DBUpdater updater = new DBUpdater(connection);
		OIDManager oidManager = new OIDManager(connection);
		ModelLoader loader = new ModelLoader(connection);
		// The server's id for this session, so that a second connection can end it with KILL
		// CONNECTION.
		ResultSet rs = connection.createStatement().executeQuery("SELECT CONNECTION_ID()");
		rs.next();
		Connection other = connect();
		other.createStatement().execute("KILL CONNECTION " + rs.getLong(1));
		other.close();
		// Each commit must throw rather than return quietly; an exception other than SQLException
		// fails the test as well.
		try {
			updater.commit();
			fail("DBUpdater");
		} catch (SQLException e) {
		}
		try {
			oidManager.commit();
			fail("OIDManager");
		} catch (SQLException e) {
		}
		try {
			loader.commit();
			fail("ModelLoader");
		} catch (SQLException e) {
		}
	}

	@Test
	public void noOIDIsGivenWithoutTheLookupRow() throws Exception {
		Connection connection = connect();
		OIDManager oidManager = new OIDManager(connection);
		Statement stmt = connection.createStatement();
		try {
			// The rollback in finally runs on the same connection as this delete.
			stmt.executeUpdate("DELETE FROM NEXT_OID");
			long oid = oidManager.getUniqueOID("element");
			fail("oid " + oid);
		} catch (SQLException e) {
		} finally {
			oidManager.rollback();
			connection.close();
		}
	}
}
