package com.bs.xdbms.persistence;

import com.bs.xdbms.datamodel.XAttribute;
import com.bs.xdbms.datamodel.XComment;
import com.bs.xdbms.datamodel.XDocument;
import com.bs.xdbms.datamodel.XElement;
import com.bs.xdbms.datamodel.XNamespace;
import com.bs.xdbms.datamodel.XNode;
import com.bs.xdbms.datamodel.XProcessingInstruction;
import com.bs.xdbms.datamodel.XText;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

/**
    This class contains methods for updating the repository based on objects from the data model.
    Updates to already persisted objects, are currently assumed to be deletions followed by insertions.<P>
    It uses a Connection object which should be connected to the underlying database.<P>
    If new nodeKinds are added to the data model, they should be reflected in this class.
    Currently, there is no way of ensuring that the data model does not allows strange combinations
    of nodes such as an element with document nodekind.<P>
    The constructor disables autocommit on the underlying connection.
*/
public class DBUpdater {
    protected Connection connection;
    private OIDManager oidManager;
    /**
     * These are the namespace nodes already handled in the current document insert or delete. The
     * field is reset at the start of each one, and membership is tested with Vector.contains.
     */
    protected Vector namespaces = null;
    
    /**
        Creates a DBUpdater for a connection to the database.
    */
    public DBUpdater(Connection conn) throws SQLException {
        connection = conn;
        // With autocommit off, every statement stays in one transaction until commit or rollback
        // is called.
        if (connection.getAutoCommit()) {
            connection.setAutoCommit(false);
        }
        
        oidManager = new OIDManager(connection);
    }
    
    /**
     * An SQLException here is passed on, so the caller learns that the commit did not happen.
     */
    public void commit() throws SQLException {
        connection.commit();
    }
    
    public void rollback() {
        try {
            connection.rollback();
        }
        catch (SQLException e) {}
    }
    
    /**
        This method inserts an XDocument, the corresponding records in the 
        leaf tables, and references to its children in the PC_SEQUENCE relation.
        The method can throw an SQLException from operations on the underlying database.
    */
    public void insert(XDocument xdoc) throws SQLException {        
        // The set is reset so that a namespace object shared by several elements is inserted only
        // once per document.
        namespaces = new Vector();
        
        // The OID must be set before the loop, because insertPCSequence reads the parent's OID.
        long oid = getNewXDocumentOID();
        xdoc.setOID(oid);
        
        String baseURI = xdoc.getBaseURI();
                
        String sql = "INSERT INTO X_DOCUMENT (X_DOCUMENT_OID,BASE_URI) VALUES (?,?)";
        PreparedStatement pstmt = connection.prepareStatement(sql);
        pstmt.setLong(1,oid);
        pstmt.setString(2,baseURI);
        pstmt.executeUpdate();
        pstmt.close();
        
        Vector children = xdoc.getChildren();
        // Each child is inserted before its PC_SEQUENCE row, because inserting it is what gives it
        // an OID.
        for (int i=0; i<children.size(); i++) {
            XNode child = (XNode)children.elementAt(i);
            if (child.getNodeKind().equals("element")) {
                insert((XElement)child);
            }
            else if (child.getNodeKind().equals("processing-instruction")) {
                insert((XProcessingInstruction)child);
            }
            else if (child.getNodeKind().equals("comment")) {
                insert((XComment)child);
            }
        
            insertPCSequence(xdoc, child);
        }
    }

    /**
        This method removes an XDocument, the corresponding records in the 
        leaf tables, and the references to its children in the PC_SEQUENCE relation.
        The method can throw an SQLException from operations on the underlying database.
    */
    public void delete(XDocument xdoc) throws SQLException {
        // This set gathers namespaces from every element so each one is deleted once, after all
        // NS_SEQUENCE rows for it are gone.
        namespaces = new Vector();
        
        // The OIDs must already be on the objects, as left by an earlier insert. No lookup by
        // content is done.
        long oid = xdoc.getOID();
        
        String sql = "DELETE FROM X_DOCUMENT WHERE X_DOCUMENT_OID = ?";
        PreparedStatement pstmt = connection.prepareStatement(sql);
        pstmt.setLong(1,oid);
        pstmt.executeUpdate();
        pstmt.close();
        
        Vector children = xdoc.getChildren();
        for (int i=0; i<children.size(); i++) {
            XNode child = (XNode)children.elementAt(i);
            if (child.getNodeKind().equals("element")) {
                delete((XElement)child);
            }
            else if (child.getNodeKind().equals("processing-instruction")) {
                delete((XProcessingInstruction)child);
            }
            else if (child.getNodeKind().equals("comment")) {
                delete((XComment)child);
            }
            
            deletePCSequence(xdoc, child);
        }
        
        // Namespaces are deleted last because several elements may share one and reference it in
        // NS_SEQUENCE.
        XNamespace xns = null;
        for (int i=0; i<namespaces.size(); i++) {
            xns = (XNamespace)namespaces.elementAt(i);
            delete(xns);
        }
    }

    /**
        This method inserts an XElement, the corresponding records in the 
        leaf tables, and references to its children in the PC_SEQUENCE relation.
        The method can throw an SQLException from operations on the underlying database.
    */
    protected void insert(XElement xel) throws SQLException {        
        // The element row is written first, then its children depth-first, then its attributes,
        // then its namespaces.
        long oid = getNewXElementOID();
        xel.setOID(oid);
        
        String nsURI = xel.getNamespaceURI();
        String localName = xel.getLocalName();
        String baseURI = xel.getBaseURI();
                
        String sql = "INSERT INTO X_ELEMENT (X_ELEMENT_OID,NAMESPACE_URI,LOCAL_NAME,BASE_URI) VALUES (?,?,?,?)";
        PreparedStatement pstmt = connection.prepareStatement(sql);
        pstmt.setLong(1,oid);
        pstmt.setString(2,nsURI);
        pstmt.setString(3,localName);
        pstmt.setString(4,baseURI);
        pstmt.executeUpdate();
        pstmt.close();
        
        Vector children = xel.getChildren();
        for (int i=0; i<children.size(); i++) {
            XNode child = (XNode)children.elementAt(i);
            if (child.getNodeKind().equals("element")) {
                insert((XElement)child);
            }
            else if (child.getNodeKind().equals("processing-instruction")) {
                insert((XProcessingInstruction)child);
            }
            else if (child.getNodeKind().equals("comment")) {
                insert((XComment)child);
            }
            else if (child.getNodeKind().equals("text")) {
                insert((XText)child);
            }
        
            insertPCSequence(xel, child);
        }
        
        Vector xattrs = xel.getAttributes();
        for (int i=0; i<xattrs.size(); i++) {
            XAttribute xattr = (XAttribute)xattrs.elementAt(i);
            insert(xattr);
            insertATTRSequence(xel, xattr);
        }
        
        Vector xnss = xel.getNamespaces();
        for (int i=0; i<xnss.size(); i++) {
            XNamespace xns = (XNamespace)xnss.elementAt(i);
            // The NS_SEQUENCE row is written even when the namespace was inserted earlier, reusing
            // that namespace's OID.
            insert(xns);
            insertNSSequence(xel, xns);
        }
    }
    
    /**
        This method removes an XElement, the corresponding records in the 
        leaf tables, and the references to its children in the PC_SEQUENCE relation.
        The method can throw an SQLException from operations on the underlying database.
    */
    private void delete(XElement xel) throws SQLException {        
        long oid = xel.getOID();
                       
        String sql = "DELETE FROM X_ELEMENT WHERE X_ELEMENT_OID = ?";
        PreparedStatement pstmt = connection.prepareStatement(sql);
        pstmt.setLong(1,oid);
        pstmt.executeUpdate();
        pstmt.close();
        
        Vector children = xel.getChildren();
        for (int i=0; i<children.size(); i++) {
            XNode child = (XNode)children.elementAt(i);
            if (child.getNodeKind().equals("element")) {
                delete((XElement)child);
            }
            else if (child.getNodeKind().equals("processing-instruction")) {
                delete((XProcessingInstruction)child);
            }
            else if (child.getNodeKind().equals("comment")) {
                delete((XComment)child);
            }
            else if (child.getNodeKind().equals("text")) {
                delete((XText)child);
            }
        
            deletePCSequence(xel, child);
        }
        
        Vector xattrs = xel.getAttributes();
        for (int i=0; i<xattrs.size(); i++) {
            XAttribute xattr = (XAttribute)xattrs.elementAt(i);
            delete(xattr);
            deleteATTRSequence(xel, xattr);
        }
        
        // Only the link rows are removed here. The namespace rows themselves are collected for
        // delete(XDocument).
        Vector xnss = xel.getNamespaces();
        for (int i=0; i<xnss.size(); i++) {
            XNamespace xns = (XNamespace)xnss.elementAt(i);
            deleteNSSequence(xel, xns);
            if (!namespaces.contains(xns)) {
                namespaces.addElement(xns);
            }
        }
    }

    /**
        This method inserts an XAttribute record.
        The method can throw an SQLException from operations on the underlying database.
    */
    private void insert(XAttribute xattr) throws SQLException {        
        long oid = getNewXAttributeOID();
        xattr.setOID(oid);
        
        String nsURI = xattr.getNamespaceURI();
        String localName = xattr.getLocalName();
        String stringValue = xattr.getStringValue();
                
        String sql = "INSERT INTO X_ATTRIBUTE (X_ATTRIBUTE_OID,NAMESPACE_URI,LOCAL_NAME,STRING_VALUE) VALUES (?,?,?,?)";
        PreparedStatement pstmt = connection.prepareStatement(sql);
        pstmt.setLong(1,oid);
        pstmt.setString(2,nsURI);
        pstmt.setString(3,localName);
        pstmt.setString(4,stringValue);
        pstmt.executeUpdate();
        pstmt.close();
    }
    
    /**
        This method removes an XAttribute record.
        The method can throw an SQLException from operations on the underlying database.
    */
    private void delete(XAttribute xattr) throws SQLException {        
        long oid = xattr.getOID();
        
                
        String sql = "DELETE FROM X_ATTRIBUTE WHERE X_ATTRIBUTE_OID = ?";
        PreparedStatement pstmt = connection.prepareStatement(sql);
        pstmt.setLong(1,oid);
        pstmt.executeUpdate();
        pstmt.close();
    }

    /**
        This method inserts an XNamespace record, unless it was already inserted.
        The method can throw an SQLException from operations on the underlying database.
    */
    private void insert(XNamespace xns) throws SQLException {        
        // On a repeat the method returns without writing a row and keeps the OID assigned the
        // first time.
        if (namespaces.contains(xns)) {
            return;
        }
        else {
            namespaces.addElement(xns);
        }
        
        long oid = getNewXNamespaceOID();
        xns.setOID(oid);
        
        // The prefix goes to LOCAL_NAME and the URI to STRING_VALUE. A null prefix stores an empty
        // URI.
        String prefix = xns.getPrefix();
        String uri = xns.getURI();
                
        String sql = "INSERT INTO X_NAMESPACE (X_NAMESPACE_OID,LOCAL_NAME,STRING_VALUE) VALUES (?,?,?)";
        PreparedStatement pstmt = connection.prepareStatement(sql);
        pstmt.setLong(1,oid);
        pstmt.setString(2,prefix);
        pstmt.setString(3,uri);
        pstmt.executeUpdate();
        pstmt.close();
    }
    
    /**
        This method removes an XNamespace record.
        The method can throw an SQLException from operations on the underlying database.
    */
    private void delete(XNamespace xns) throws SQLException {        
        long oid = xns.getOID();
                
        String sql = "DELETE FROM X_NAMESPACE WHERE X_NAMESPACE_OID = ?";
        PreparedStatement pstmt = connection.prepareStatement(sql);
        pstmt.setLong(1,oid);
        pstmt.executeUpdate();
        pstmt.close();
    }

    /**
        This method inserts an XComment record.
        The method can throw an SQLException from operations on the underlying database.
    */
    protected void insert(XComment xcomm) throws SQLException {        
        long oid = getNewXCommentOID();
        xcomm.setOID(oid);
        
        String stringValue = xcomm.getStringValue();
                
        String sql = "INSERT INTO X_COMMENT (X_COMMENT_OID,STRING_VALUE) VALUES (?,?)";
        PreparedStatement pstmt = connection.prepareStatement(sql);
        pstmt.setLong(1,oid);
        pstmt.setString(2,stringValue);
        pstmt.executeUpdate();
        pstmt.close();
    }
    
    /**
        This method removes an XComment record.
        The method can throw an SQLException from operations on the underlying database.
    */
    private void delete(XComment xcomm) throws SQLException {        
        long oid = xcomm.getOID();
        
                
        String sql = "DELETE FROM X_COMMENT WHERE X_COMMENT_OID = ?";
        PreparedStatement pstmt = connection.prepareStatement(sql);
        pstmt.setLong(1,oid);
        pstmt.executeUpdate();
        pstmt.close();
    }

    /**
        This method inserts an XText record.
        The method can throw an SQLException from operations on the underlying database.
    */
    private void insert(XText xtext) throws SQLException {        
        long oid = getNewXTextOID();
        xtext.setOID(oid);
        
        String stringValue = xtext.getStringValue();
                
        String sql = "INSERT INTO X_TEXT (X_TEXT_OID,STRING_VALUE) VALUES (?,?)";
        PreparedStatement pstmt = connection.prepareStatement(sql);
        pstmt.setLong(1,oid);
        pstmt.setString(2,stringValue);
        pstmt.executeUpdate();
        pstmt.close();
    }
    
    /**
        This method removes an XText record.
        The method can throw an SQLException from operations on the underlying database.
    */
    private void delete(XText xtext) throws SQLException {        
        long oid = xtext.getOID();
        
                
        String sql = "DELETE FROM X_TEXT WHERE X_TEXT_OID = ?";
        PreparedStatement pstmt = connection.prepareStatement(sql);
        pstmt.setLong(1,oid);
        pstmt.executeUpdate();
        pstmt.close();
    }

    /**
        This method inserts an XPI record.
        The method can throw an SQLException from operations on the underlying database.
    */
    protected void insert(XProcessingInstruction xpi) throws SQLException {        
        long oid = getNewXPIOID();
        xpi.setOID(oid);
        
        String name = xpi.getName();
        String stringValue = xpi.getStringValue();
                
        String sql = "INSERT INTO X_PI (X_PI_OID,LOCAL_NAME,STRING_VALUE) VALUES (?,?,?)";
        PreparedStatement pstmt = connection.prepareStatement(sql);
        pstmt.setLong(1,oid);
        pstmt.setString(2,name);
        pstmt.setString(3,stringValue);
        pstmt.executeUpdate();
        pstmt.close();
    }
    
    /**
        This method removes an XPI record.
        The method can throw an SQLException from operations on the underlying database.
    */
    private void delete(XProcessingInstruction xpi) throws SQLException {        
        long oid = xpi.getOID();
        
                
        String sql = "DELETE FROM X_PI WHERE X_PI_OID = ?";
        PreparedStatement pstmt = connection.prepareStatement(sql);
        pstmt.setLong(1,oid);
        pstmt.executeUpdate();
        pstmt.close();
    }
    
    /**
        This method returns a new OID valid for XDocuments.
    */
    protected long getNewXDocumentOID() throws SQLException {
        // Each kind string matches the nodeKind value of the matching data-model class.
        return oidManager.getUniqueOID("document");
    }

    /**
        This method returns a new OID valid for XElements.
    */
    private long getNewXElementOID() throws SQLException {
        return oidManager.getUniqueOID("element");
    }

    /**
        This method returns a new OID valid for XAttributes.
    */
    private long getNewXAttributeOID() throws SQLException {
        return oidManager.getUniqueOID("attribute");
    }

    /**
        This method returns a new OID valid for XNamespaces.
    */
    private long getNewXNamespaceOID() throws SQLException {
        return oidManager.getUniqueOID("namespace");
    }

    /**
        This method returns a new OID valid for XComments.
    */
    private long getNewXCommentOID() throws SQLException {
        return oidManager.getUniqueOID("comment");
    }

    /**
        This method returns a new OID valid for XTexts.
    */
    private long getNewXTextOID() throws SQLException {
        return oidManager.getUniqueOID("text");
    }

    /**
        This method returns a new OID valid for XPIs.
    */
    private long getNewXPIOID() throws SQLException {
        return oidManager.getUniqueOID("processing-instruction");
    }
    
    /**
        This method inserts an entry into the PC_SEQUENCE relation imposing a parent/child
        relation between two document nodes.
        The method can throw an SQLException from operations on the underlying database.
    */
    protected void insertPCSequence(XNode parent, XNode child) throws SQLException {
        // The statement has no column list, so it relies on the table columns being in the order
        // parent OID, parent kind, child OID, child kind.
        String sql = "INSERT INTO PC_SEQUENCE VALUES (?,?,?,?)";
        PreparedStatement pstmt = connection.prepareStatement(sql);
        // Both OIDs must already be assigned, so call this only after the child has been inserted.
        pstmt.setLong(1,parent.getOID());
        pstmt.setString(2,parent.getNodeKind());
        pstmt.setLong(3,child.getOID());
        pstmt.setString(4,child.getNodeKind());
        pstmt.executeUpdate();
        pstmt.close();
    }

    /**
        This method deletes an entry from the PC_SEQUENCE relation imposing a parent/child
        relation between two document nodes.
        The method can throw an SQLException from operations on the underlying database.
    */
    private void deletePCSequence(XNode parent, XNode child) throws SQLException {
        // The node kind is part of the key because OIDs are drawn per kind and can repeat across
        // tables.
        String sql = "DELETE FROM PC_SEQUENCE WHERE PARENT_NODE_OID = ? AND PARENT_NODE_KIND = ? AND CHILD_NODE_OID = ? AND CHILD_NODE_KIND = ?";
        PreparedStatement pstmt = connection.prepareStatement(sql);
        pstmt.setLong(1,parent.getOID());
        pstmt.setString(2,parent.getNodeKind());
        pstmt.setLong(3,child.getOID());
        pstmt.setString(4,child.getNodeKind());
        pstmt.executeUpdate();
        pstmt.close();
    }

    /**
        This method inserts an entry into the ATTR_SEQUENCE relation imposing an owner/attribute
        relation between two document nodes.
        The method can throw an SQLException from operations on the underlying database.
    */
    private void insertATTRSequence(XElement xel, XAttribute xattr) throws SQLException {
        // The statement has no column list, so it relies on the columns being element OID then
        // attribute OID.
        String sql = "INSERT INTO ATTR_SEQUENCE VALUES (?,?)";
        PreparedStatement pstmt = connection.prepareStatement(sql);
        pstmt.setLong(1,xel.getOID());
        pstmt.setLong(2,xattr.getOID());
        pstmt.executeUpdate();
        pstmt.close();
    }

    /**
        This method deletes an entry from the ATTR_SEQUENCE relation imposing an owner/attribute
        relation between two document nodes.
        The method can throw an SQLException from operations on the underlying database.
    */
    private void deleteATTRSequence(XElement xel, XAttribute xattr) throws SQLException {
        String sql = "DELETE FROM ATTR_SEQUENCE WHERE X_ELEMENT_OID = ? AND X_ATTRIBUTE_OID = ?";
        PreparedStatement pstmt = connection.prepareStatement(sql);
        pstmt.setLong(1,xel.getOID());
        pstmt.setLong(2,xattr.getOID());
        pstmt.executeUpdate();
        pstmt.close();
    }

    /**
        This method inserts an entry into the NS_SEQUENCE relation imposing an owner/namespace
        relation between two document nodes.
        The method can throw an SQLException from operations on the underlying database.
    */
    private void insertNSSequence(XElement xel, XNamespace xns) throws SQLException {
        // The statement has no column list, so it relies on the columns being element OID then
        // namespace OID.
        String sql = "INSERT INTO NS_SEQUENCE VALUES (?,?)";
        PreparedStatement pstmt = connection.prepareStatement(sql);
        pstmt.setLong(1,xel.getOID());
        pstmt.setLong(2,xns.getOID());
        pstmt.executeUpdate();
        pstmt.close();
    }

    /**
        This method deletes an entry from the NS_SEQUENCE relation imposing an owner/namespace
        relation between two document nodes.
        The method can throw an SQLException from operations on the underlying database.
    */
    private void deleteNSSequence(XElement xel, XNamespace xns) throws SQLException {
        String sql = "DELETE FROM NS_SEQUENCE WHERE X_ELEMENT_OID = ? AND X_NAMESPACE_OID = ?";
        PreparedStatement pstmt = connection.prepareStatement(sql);
        pstmt.setLong(1,xel.getOID());
        pstmt.setLong(2,xns.getOID());
        pstmt.executeUpdate();
        pstmt.close();
    }
}
