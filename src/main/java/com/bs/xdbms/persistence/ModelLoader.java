package com.bs.xdbms.persistence;

import com.bs.xdbms.datamodel.XAttribute;
import com.bs.xdbms.datamodel.XComment;
import com.bs.xdbms.datamodel.XDocument;
import com.bs.xdbms.datamodel.XElement;
import com.bs.xdbms.datamodel.XModelException;
import com.bs.xdbms.datamodel.XNamespace;
import com.bs.xdbms.datamodel.XNode;
import com.bs.xdbms.datamodel.XProcessingInstruction;
import com.bs.xdbms.datamodel.XText;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * To load the model from underlying database.
 *
 * @todo reorder and check method calls
 * @todo error handling
 */
public class ModelLoader {

    /**
     * JDBC connection.
     */
    protected Connection connection;

    /**
     * Creates an {@link com.bs.xdbms.persistence.ModelLoader}
     * object that can be used for loading documents from the database. The
     * created loader loads documents using the given connection.
     * @param conn the connection to the repository
     * @exception SQLException
     */
    public ModelLoader(Connection conn) throws SQLException {
        // The auto-commit mode is left as the caller set it; commit() only has an effect when
        // auto-commit is off.
        this.connection = conn;
    }

    /**
     * Commit actual processing.
     */
    public void commit() throws SQLException {
        // With auto-commit on there is nothing to commit. A failed commit is passed on to the
        // caller.
        if (!this.connection.getAutoCommit()) {
            this.connection.commit();
        }
    }

    /**
     * Returns the names of all documents, stored in the repository accessed by
     * this {@link com.bs.xdbms.persistence.ModelLoader}.
     * @return the document names
     * @exception SQLException
     * @exception XModelException
     */
    public String[] loadDocumentNames() throws SQLException, XModelException {
        String name = null;
        Vector v = new Vector();

        // build the statement:
        String sql = "SELECT X_DOCUMENT.BASE_URI ";
        sql += "FROM X_DOCUMENT";

        // execute the query:
        Statement stmt = this.connection.createStatement();
        // One name per X_DOCUMENT row, in the order the database returns them.
        ResultSet rs = stmt.executeQuery(sql);

        // get the values:
        while (rs.next()) {
            name = rs.getString(1);
            v.addElement(name);
        }

        // close statement and result set:
        stmt.close();

        // build the result array:
        String[] docNames = new String[v.size()];
        // If there are no rows, an empty array is returned, not null.
        for (int i = 0; i < v.size(); i++) {
            docNames[i] = (String) v.elementAt(i);
        }

        return docNames;
    }

    /**
     * Load the document with the given URI from the underlying repository.
     * @param baseURI the document's URI
     * @return the loaded model document
     * @exception XModelException
     * @exception SQLException
     */
    public XDocument loadDocument(String baseURI) throws SQLException,
            XModelException {
        String sql = null;
        XDocument xdoc = new XDocument();
        xdoc.setBaseURI(baseURI);
        // If no document has this URI, oid stays -1 and the child query below is run with -1.
        long oid = -1;

        ////
        // get the document's object id:
        sql = "SELECT X_DOCUMENT.X_DOCUMENT_OID ";
        sql += "FROM X_DOCUMENT ";
        sql += "WHERE X_DOCUMENT.BASE_URI = ?";

        PreparedStatement pstmt = this.connection.prepareStatement(sql);
        pstmt.setString(1, baseURI);

        ResultSet rs = pstmt.executeQuery();
        // If several rows share the URI, the last one read sets the OID.
        while (rs.next()) {
            oid = rs.getLong(1);
            xdoc.setOID(oid);
        }

        pstmt.close();

        ////
        // read the document's child objects:
        sql = "SELECT CHILD_NODE_OID, CHILD_NODE_KIND ";
        sql += "FROM PC_SEQUENCE WHERE PC_SEQUENCE.PARENT_NODE_OID = ? ";
        sql += "AND PC_SEQUENCE.PARENT_NODE_KIND = ?";

        pstmt = this.connection.prepareStatement(sql);
        pstmt.setLong(1, oid);
        // "document" must match the PARENT_NODE_KIND value used when the parent-child rows were
        // written. The query sets no order, so child order is whatever order the database returns.
        pstmt.setString(2, "document");

        rs = pstmt.executeQuery();
        long childOID = -1;
        while (rs.next()) {
            childOID = rs.getLong(1);
            String nodeKind = rs.getString(2);

            // load the child:
            XNode node = this.loadNode(childOID, nodeKind, xdoc);

            // add the child to the document:
            xdoc.appendChild(node);
        }

        pstmt.close();

        return xdoc;
    }

    /**
     * Creates and initializes a model node of the given kind and with the
     * specified oid from the database.
     * @param oid the objects's oid
     * @param nodeKind the kind of the node
     * @param xdoc document, that corresponds to the node
     * @return the loaded node
     * @exception SQLException
     * @exception XModelException
     */
    protected XNode loadNode(long oid,
            String nodeKind,
            XDocument xdoc) throws SQLException, XModelException {
        // These kind strings must match those stored in PC_SEQUENCE. An unknown kind returns null,
        // and a null kind throws NullPointerException.
        if (nodeKind.equals("element")) {
            return this.loadElement(oid, xdoc);
        }
        else if (nodeKind.equals("processing-instruction")) {
            return this.loadPI(oid, xdoc);
        }
        else if (nodeKind.equals("comment")) {
            return this.loadComment(oid, xdoc);
        }
        else if (nodeKind.equals("attribute")) {
            return this.loadAttribute(oid, xdoc);
        }
        else if (nodeKind.equals("namespace")) {
            return this.loadNamespace(oid, xdoc);
        }
        else if (nodeKind.equals("text")) {
            return this.loadText(oid, xdoc);
        }

        return null;
    }

    /**
     * Load an element with the specified oid.
     * @param oid the elements oid
     * @param xdoc the surrounding document
     * @return the model element
     * @exception SQLException
     * @exception XModelException
     */
    private XElement loadElement(long oid,
            XDocument xdoc) throws SQLException, XModelException {
        // declare the needed local objects:
        String sql = null;

        ////
        // get the element itself:
        sql = "SELECT * FROM X_ELEMENT WHERE X_ELEMENT_OID = ?";

        PreparedStatement pstmt = this.connection.prepareStatement(sql);

        pstmt.setLong(1, oid);

        ResultSet rs = pstmt.executeQuery();
        XElement xel = null;
        while (rs.next()) {
            // Columns are read by position, so this relies on X_ELEMENT's column order: 2
            // namespace URI, 3 local name, 4 base URI, 5 string value.
            String nsURI = rs.getString(2);
            String localName = rs.getString(3);
            String baseURI = rs.getString(4);
            String stringValue = rs.getString(5);
            String uniqueId = rs.getString(5);
            xel = xdoc.createElement(nsURI, localName);
            xel.setBaseURI(baseURI);
            xel.setStringValue(stringValue);
            xel.setUniqueID(uniqueId);
            xel.setOID(oid);
        }

        pstmt.close();

        ////
        // read the element's child objects:
        sql = "SELECT CHILD_NODE_OID, CHILD_NODE_KIND ";
        sql += "FROM PC_SEQUENCE WHERE PC_SEQUENCE.PARENT_NODE_OID = ? ";
        sql += "AND PC_SEQUENCE.PARENT_NODE_KIND = ?";

        pstmt = this.connection.prepareStatement(sql);
        pstmt.setLong(1, oid);
        pstmt.setString(2, "element");

        rs = pstmt.executeQuery();
        long childOID = -1;
        String nodeKind = null;
        XNode node = null;
        // Each child element is loaded recursively and runs its own queries while this result set
        // is still open. Deep trees therefore hold several open statements at once.
        while (rs.next()) {
            childOID = rs.getLong(1);
            nodeKind = rs.getString(2);

            // load the child:
            node = this.loadNode(childOID, nodeKind, xdoc);

            // add the child to the element:
            xel.appendChild(node);
        }

        pstmt.close();

        ////
        // read the element's attributes:
        sql = "SELECT * FROM ATTR_SEQUENCE WHERE X_ELEMENT_OID = ? ";

        pstmt = this.connection.prepareStatement(sql);
        pstmt.setLong(1, oid);

        rs = pstmt.executeQuery();
        // This fixed kind routes loadNode to loadAttribute, which is why the cast below holds.
        nodeKind = "attribute";
        long attrOID = -1;
        while (rs.next()) {
            // Column 2 of ATTR_SEQUENCE is read as the attribute's oid.
            attrOID = rs.getLong(2);
            // load the attribute:
            node = this.loadNode(attrOID, nodeKind, xdoc);
            // add the attribute to the element:
            xel.addAttribute((XAttribute) node);
        }

        pstmt.close();

        ////
        // read the element's namespaces:
        sql = "SELECT * FROM NS_SEQUENCE WHERE X_ELEMENT_OID = ? ";

        pstmt = this.connection.prepareStatement(sql);
        pstmt.setLong(1, oid);

        rs = pstmt.executeQuery();
        nodeKind = "namespace";
        long nsOID = -1;
        while (rs.next()) {
            // Column 2 of NS_SEQUENCE is read as the namespace's oid.
            nsOID = rs.getLong(2);
            // load the namespace:
            node = this.loadNode(nsOID, nodeKind, xdoc);
            // add the namespace to the element:
            xel.addNamespace((XNamespace) node);
        }

        pstmt.close();

        return xel;
    }

    /**
     * Load a processing instruction with the specified oid.
     * @param oid the pi's oid
     * @param xdoc the surrounding document
     * @return the model PI
     * @exception SQLException
     */
    private XProcessingInstruction loadPI(long oid,
            XDocument xdoc) throws SQLException {
        // declare the needed local objects:
        String sql = null;

        ////
        // get the PI itself:
        sql = "SELECT * FROM X_PI WHERE X_PI_OID = ?";

        PreparedStatement pstmt = this.connection.prepareStatement(sql);

        pstmt.setLong(1, oid);

        ResultSet rs = pstmt.executeQuery();
        XProcessingInstruction xpi = null;
        // In every single-node loader, the last matching row wins; if no row matches, null is
        // returned.
        while (rs.next()) {
            String localName = rs.getString(3);
            String stringValue = rs.getString(4);
            xpi = xdoc.createProcessingInstruction(localName, stringValue);
            xpi.setOID(oid);
        }

        pstmt.close();

        return xpi;
    }

    /**
     * Load a comment with the specified oid.
     * @param oid the comment's oid
     * @param xdoc the surrounding document
     * @return the model comment
     * @exception SQLException
     */
    private XComment loadComment(long oid,
            XDocument xdoc) throws SQLException {
        // declare the needed local objects:
        String sql = null;

        ////
        // get the comment itself:
        sql = "SELECT * FROM X_COMMENT WHERE X_COMMENT_OID = ?";

        PreparedStatement pstmt = this.connection.prepareStatement(sql);

        pstmt.setLong(1, oid);

        ResultSet rs = pstmt.executeQuery();
        XComment xcomm = null;
        while (rs.next()) {
            String stringValue = rs.getString(2);
            xcomm = xdoc.createComment(stringValue);
            xcomm.setOID(oid);
        }

        pstmt.close();

        return xcomm;
    }

    /**
     * Load an attribute with the specified oid.
     * @param oid the attribute's oid
     * @param xdoc the surrounding document
     * @return the model attribute
     * @exception SQLException
     */
    private XAttribute loadAttribute(long oid,
            XDocument xdoc) throws SQLException {
        // declare the needed local objects:
        String sql = null;

        ////
        // get the attribute itself:
        sql = "SELECT * FROM X_ATTRIBUTE WHERE X_ATTRIBUTE_OID = ?";

        PreparedStatement pstmt = this.connection.prepareStatement(sql);

        pstmt.setLong(1, oid);

        ResultSet rs = pstmt.executeQuery();
        XAttribute xattr = null;
        while (rs.next()) {
            String nsURI = rs.getString(2);
            String localName = rs.getString(3);
            String stringValue = rs.getString(4);
            xattr = xdoc.createAttribute(nsURI, localName, stringValue);
            xattr.setOID(oid);
        }

        pstmt.close();

        return xattr;
    }

    /**
     * Load a namespace declaration with the specified oid.
     * @param oid the declaration's oid
     * @param xdoc the surrounding document
     * @return the model namesapce decl.
     * @exception SQLException
     */
    private XNamespace loadNamespace(long oid,
            XDocument xdoc) throws SQLException {
        // declare the needed local objects:
        String sql = null;

        ////
        // get the namespace itself:
        sql = "SELECT * FROM X_NAMESPACE WHERE X_NAMESPACE_OID = ?";

        PreparedStatement pstmt = this.connection.prepareStatement(sql);

        pstmt.setLong(1, oid);

        ResultSet rs = pstmt.executeQuery();
        XNamespace xns = null;
        while (rs.next()) {
            // Column 3 is taken as the prefix and column 4 as the URI, matching the
            // XNamespace(prefix, uri) order used in DOMToModel.
            String localName = rs.getString(3);
            String stringValue = rs.getString(4);
            xns = new XNamespace(localName, stringValue);
            xns.setOID(oid);
        }

        pstmt.close();

        return xns;
    }

    /**
     * Load a text node with the specified oid.
     * @param oid the text's oid
     * @param xdoc the surrounding document
     * @return the model text
     * @exception SQLException
     */
    private XText loadText(long oid, XDocument xdoc) throws SQLException {
        // declare the needed local objects:
        String sql = null;

        ////
        // get the text itself:
        sql = "SELECT * FROM X_TEXT WHERE X_TEXT_OID = ?";

        PreparedStatement pstmt = this.connection.prepareStatement(sql);

        pstmt.setLong(1, oid);

        ResultSet rs = pstmt.executeQuery();
        XText xtext = null;
        while (rs.next()) {
            String stringValue = rs.getString(2);
            xtext = xdoc.createText(stringValue);
            xtext.setOID(oid);
        }

        pstmt.close();

        return xtext;
    }

}
