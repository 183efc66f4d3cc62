/*
 * Writes a model document into the database under a given collection. insert reads the
 * collection's id from its XDB_COLLECTION_OID property and adds the X_DOCUMENT row. It then walks
 * the document's direct children, hands elements, processing instructions and comments to the
 * inherited insert overloads, and records each child's position with insertPCSequence. Nothing is
 * committed here; the caller commits or rolls back on the shared connection.
 */
package com.bs.xdbms.util;

import com.bs.xdbms.datamodel.XComment;
import com.bs.xdbms.datamodel.XDocument;
import com.bs.xdbms.datamodel.XElement;
import com.bs.xdbms.datamodel.XNode;
import com.bs.xdbms.datamodel.XProcessingInstruction;
import com.bs.xdbms.persistence.DBUpdater;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import org.xmldb.api.base.Collection;
import org.xmldb.api.base.XMLDBException;

public class ExtendedDBUpdater extends DBUpdater
{
	//---------------------------------------------------------------------------------------------------//
	public ExtendedDBUpdater(Connection conn)
		throws SQLException
	{
		super( conn);
	}

	//---------------------------------------------------------------------------------------------------//
	public void insert(Collection collection,  XDocument xdoc)
		throws SQLException, XMLDBException
	{	
		// Replaces the inherited namespaces vector with an empty one before this document's nodes
		// are written.
		namespaces = new Vector();
		long oid = getNewXDocumentOID();
		
		// The property holds the OID as decimal text; a missing or non-numeric value makes
		// stringToLong throw NumberFormatException before any row is written.
		long collectionOID = stringToLong( collection.getProperty(Constants.XDB_COLLECTION_OID));
		
		xdoc.setOID(oid);
		String baseURI = xdoc.getBaseURI();

		String sql = "INSERT INTO X_DOCUMENT (X_DOCUMENT_OID,BASE_URI,XDB_COLLECTION_OID) VALUES (?,?,?)";
	
		PreparedStatement pstmt = connection.prepareStatement(sql);
		
		pstmt.setLong(1,oid);
		pstmt.setString(2, baseURI);
		pstmt.setLong(3,collectionOID);
		
		try
		{
			pstmt.executeUpdate();
		}
		finally
		{
			pstmt.close();
		}

		Vector children = xdoc.getChildren();
		for(int i=0; i<children.size(); i++)
		{
			XNode child = (XNode) children.elementAt(i);
			if(child.getNodeKind().equals("element"))
			{
				insert((XElement) child);
			}
			else if(child.getNodeKind().equals("processing-instruction"))
			{
				insert((XProcessingInstruction) child);
			}
			else if(child.getNodeKind().equals("comment"))
			{
				insert((XComment) child);
			}
			insertPCSequence(xdoc, child);
		}
	}
	//---------------------------------------------------------------------------------------------------//
	private long stringToLong(String s)
	{
		return new Long(s).longValue();
	}
	//---------------------------------------------------------------------------------------------------//
}
