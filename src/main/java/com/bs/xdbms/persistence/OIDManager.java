package com.bs.xdbms.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Object Id manager realized using a look up table.
 *
 * @todo realize checking from the calling method
 */
public final class OIDManager {

    ////////   TABLE AND COLUMN NAMES    /////////////////////////////////////
    ////////   ----------------------    /////////////////////////////////////
    private final String NEXT_OID = "NEXT_OID";
    /**
     * Each constant names one column of the NEXT_OID table, one counter per node kind.
     */
    private final String X_DOCUMENT_OID = "X_DOCUMENT_OID";
    private final String X_NAMESPACE_OID = "X_NAMESPACE_OID";
    private final String X_ELEMENT_OID = "X_ELEMENT_OID";
    private final String X_ATTRIBUTE_OID = "X_ATTRIBUTE_OID";
    private final String X_PI_OID = "X_PI_OID";
    private final String X_COMMENT_OID = "X_COMMENT_OID";
    private final String X_TEXT_OID = "X_TEXT_OID";
    private final String XDB_COLLECTION_OID = "XDB_COLLECTION_OID";

    /**
     * The active JDBC connection.
     */
    private Connection connection;

    /**
     * Creates an OIDManager that uses the specified JDBC connection for the
     * valid object id assignment. If the given connection is set to
     * autocommit it will be resetted to do not autocommit.
     * @param conn the JDBC connection
     * @exception SQLException
     */
    public OIDManager(Connection conn) throws SQLException {
        // Auto-commit is switched off on the shared connection, because the FOR UPDATE lock has to
        // last until commit or rollback. Other users of this connection are affected too.
        this.connection = conn;

        // check connection to do NOT commit automatically:
        if (this.connection.getAutoCommit()) {
            this.connection.setAutoCommit(false);
        }
    }

    /**
     * Commits all operations done by this oid manager.
     * @exception SQLException if the commit fails
     */
    public void commit() throws SQLException {
        this.connection.commit();
    }

    /**
     * Rollback all operations done by this oid manager.
     */
    public void rollback() {
        try {
            this.connection.rollback();
        }
        catch (SQLException exc) {
            // nothing
        }
    }

    /**
     * Returns the unique object id for the next object of the given kind.
     * To guarantee uniqueness this method locks the row corresponding to
     * the given kind in the lookup table. The transaction calling this
     * method is required to commit or rollback to release the created
     * lock.
     * @param nodeKind the kind of the node
     * @return the unique object id
     * @exception SQLException if an database error occures
     */
    public long getUniqueOID(String nodeKind) throws SQLException {
        // The read takes a row lock, so concurrent callers wait until this transaction ends.
        // Example: the column holds 41, so 41 is returned and 42 is stored.
        long oid = this.getCurrentOID(nodeKind);

        // increment the returned OID to reflect uniqueness of new OIDs:
        this.incrementOID(nodeKind, oid + 1);

        return oid;
    }

    /**
     * Sets (in the lookup table) the next oid of the given kind to the
     * given value.
     * @param nodeKind the node's kind
     * @param oid the new next oid
     * @throws SQLException if an database error occures
     */
    private void incrementOID(String nodeKind, long oid) throws SQLException {
        String sql = "UPDATE ";
        sql += NEXT_OID;
        sql += " SET ";
        // An unknown kind gives a null column name, which produces "SET null = ?" and a
        // SQLException.
        sql += this.getColumnName(nodeKind);
        // The update touches only the row keyed 0, but the SELECT in getCurrentOID reads the first
        // row with no filter; the table is expected to hold just that one row.
        sql += " = ? WHERE NEXT_OID_OID = 0";

        PreparedStatement pstmt = this.connection.prepareStatement(sql);
        try {
            pstmt.setLong(1, oid);

            pstmt.executeUpdate();
        }
        finally {
            pstmt.close();
        }
    }

    /**
     * Returns the current object that can be used by the caller.
     * @param nodeKind the node's kind
     * @return the actual object id of the given node kind
     * @throws SQLException if an database error occures
     * @todo validation of the returned oid
     */
    private long getCurrentOID(String nodeKind) throws SQLException {
        String sql = "SELECT ";
        sql += this.getColumnName(nodeKind);
        sql += " FROM ";
        sql += NEXT_OID;
        sql += " FOR UPDATE";

        Statement stmt = this.connection.createStatement();
        // If the table has no row, no unique oid can be given, and an SQLException says so.
        long oid = -1;
        try {
            ResultSet rs = stmt.executeQuery(sql);
            if (rs.next()) {
                oid = rs.getLong(this.getColumnName(nodeKind));
            }
            else {
                throw new SQLException("The table " + NEXT_OID + " holds no row.");
            }
        }
        finally {
            stmt.close();
        }

        return oid;
    }

    /**
     * Returns the name of the column that corresponds to the given node kind.
     * @param nodeKind the kind of the node
     * @return the corresponding node's column
     */
    private String getColumnName(String nodeKind) {
        // These kinds match ModelLoader.loadNode, plus "document" and "collection".
        if (nodeKind.equals("document")) {
            return this.X_DOCUMENT_OID;
        }
        else if (nodeKind.equals("namespace")) {
            return this.X_NAMESPACE_OID;
        }
        else if (nodeKind.equals("element")) {
            return this.X_ELEMENT_OID;
        }
        else if (nodeKind.equals("attribute")) {
            return this.X_ATTRIBUTE_OID;
        }
        else if (nodeKind.equals("processing-instruction")) {
            return this.X_PI_OID;
        }
        else if (nodeKind.equals("comment")) {
            return this.X_COMMENT_OID;
        }
        else if (nodeKind.equals("text")) {
            return this.X_TEXT_OID;
        }
        else if (nodeKind.equals("collection")) {
            return this.XDB_COLLECTION_OID;
        }

        return null;
    }

}
