/*
 * Reads stored documents back by collection. loadDocument finds a document's OID from its base URI
 * and the collection's XDB_COLLECTION_OID property. It then fetches the document's top-level
 * children from PC_SEQUENCE and rebuilds each one through the inherited loadNode.
 * loadDocumentNames lists the base URIs stored in one collection. Both use the inherited
 * connection and leave committing to the caller.
 */
package com.bs.xdbms.util;

import com.bs.xdbms.datamodel.XDocument;
import com.bs.xdbms.datamodel.XModelException;
import com.bs.xdbms.datamodel.XNode;
import com.bs.xdbms.persistence.ModelLoader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.xmldb.api.base.Collection;
import org.xmldb.api.base.XMLDBException;

//-------------------------------------------------------------------------------------------------------//
public class ExtendedModelLoader extends ModelLoader
{
	//---------------------------------------------------------------------------------------------------//
	public ExtendedModelLoader(Connection conn)
		throws SQLException
	{
		super( conn);
	}
	//---------------------------------------------------------------------------------------------------//
	public XDocument loadDocument(Collection collection,  String baseURI)
		throws SQLException, XModelException,XMLDBException
	{
		XDocument xdoc = null;
		long oid = -1;
		long collectionOID = stringToLong( collection.getProperty(Constants.XDB_COLLECTION_OID));

		String sql = "SELECT X_DOCUMENT.X_DOCUMENT_OID FROM X_DOCUMENT ";
		sql=sql+"WHERE X_DOCUMENT.BASE_URI = ? AND X_DOCUMENT.XDB_COLLECTION_OID = ?";
		
		PreparedStatement pstmt = connection.prepareStatement(sql);
		pstmt.setString(1, baseURI);
		pstmt.setLong(2,collectionOID);
		ResultSet rs = pstmt.executeQuery();

		// If several rows match, each one overwrites the OID and the last one wins; with none,
		// xdoc stays null and oid stays -1.
		while(rs.next())
		{
			if(xdoc==null)
			{
                xdoc = new XDocument();
                xdoc.setBaseURI(baseURI);
            }
			oid = rs.getLong(1);
			xdoc.setOID(oid);
		}
		// Under JDBC, closing the statement also closes its result set, so rs can be reused for
		// the next query.
		pstmt.close();

		sql="SELECT CHILD_NODE_OID, CHILD_NODE_KIND ";
		sql=sql+"FROM PC_SEQUENCE WHERE PC_SEQUENCE.PARENT_NODE_OID = ? ";
		sql=sql+"AND PC_SEQUENCE.PARENT_NODE_KIND = ?";

		pstmt = connection.prepareStatement(sql);
		pstmt.setLong(1, oid);
		// Matching on the kind as well as the OID keeps out rows whose parent is another kind of
		// node with the same OID.
		pstmt.setString(2,"document");
		rs = pstmt.executeQuery();

		long childOID = -1;
		while(rs.next())
		{
			childOID =  rs.getLong(1);
			String nodeKind = rs.getString(2);
			// Children are appended in the order the result set returns them.
			XNode node = loadNode(childOID, nodeKind, xdoc);
			xdoc.appendChild(node);
		}
		pstmt.close();
		return xdoc;
	}
	//---------------------------------------------------------------------------------------------------//
	public String[] loadDocumentNames(Collection collection)
		throws SQLException, XModelException,XMLDBException
	{
		Vector v = new Vector();
        String sql = "SELECT X_DOCUMENT.BASE_URI FROM X_DOCUMENT ";
		sql=sql+"WHERE X_DOCUMENT.XDB_COLLECTION_OID = ?";

		PreparedStatement pstmt = connection.prepareStatement(sql);
		long collectionOID = stringToLong( collection.getProperty(Constants.XDB_COLLECTION_OID));
		pstmt.setLong(1, collectionOID);
		ResultSet rs = pstmt.executeQuery();
		while(rs.next())
		{
			v.addElement(rs.getString(1));
		}
		pstmt.close();

		// Copies the names into an array; a collection with no documents yields a zero-length
		// array.
		String[] docNames = new String[v.size()];
		for(int i=0;i<v.size(); i++)
		{
			docNames[i] = (String)v.elementAt(i);
		}
		return docNames;
	}
	//---------------------------------------------------------------------------------------------------//
	private long stringToLong(String s)
	{
		return new Long(s).longValue();
	}
	//---------------------------------------------------------------------------------------------------//
}
