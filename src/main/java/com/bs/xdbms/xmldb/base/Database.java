package com.bs.xdbms.xmldb.base;

import com.bs.xdbms.util.ConnectionManager;
import com.bs.xdbms.util.Constants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.xmldb.api.base.Collection;
import org.xmldb.api.base.ErrorCodes;
import org.xmldb.api.base.XMLDBException;

/**
 * Resolves URIs that begin with myxdb to collection objects and caches each one by its exact URI
 * string together with the credentials it was opened with.
 */
public final class Database extends ConfigurableImpl implements org.xmldb.api.base.Database {

    private Hashtable collectionTable = new Hashtable();

    public Database()
    {
    }

    public String getName() throws XMLDBException
    {
        return "myxdb";
    }

    public Collection getCollection(String uri, String username, String password) throws XMLDBException
    {
        // A cache hit needs the same credentials, so no new connection is opened. Other
        // credentials open the collection again, which checks them.
        String key = uri + "\n" + username + "\n" + password;
        if(collectionTable.containsKey(key))
        {
            return (Collection) collectionTable.get(key);
        }
        Collection collection = null;
        try
        {
            if(!acceptsURI(uri))
            {
                    throw new XMLDBException(ErrorCodes.INVALID_URI);
            }
			// Credentials go into ConnectionManager's static fields, so they apply to every
			// connection opened afterwards, including those for other collections.
			ConnectionManager.setUserId(username);
			ConnectionManager.setPassword(password);
			
			String collectionName = getCollectionName(uri);
			String[] collectionArray = getCollectionArray(collectionName);
			collection = loadCollection("root",null);
			// A missing segment ends the walk, and null is returned and not cached.
			for(int i=1; i<collectionArray.length && collection != null;i++)
			{
				collection = loadCollection(collectionArray[i], collection);
			}
			if(collection != null)
			{
				collectionTable.put(key,collection);
			}
        }
        catch(SQLException e)
        {
			e.printStackTrace();
			throw new XMLDBException(ErrorCodes.PERMISSION_DENIED,"Failed creating a connection");
        }
        catch(ClassNotFoundException e2)
        {
                throw new XMLDBException(ErrorCodes.PERMISSION_DENIED,"Could not find a JDBC driver");
        }
        catch(StringIndexOutOfBoundsException e3)
        {
                throw new XMLDBException(ErrorCodes.INVALID_URI);
        }
        return collection;
    }
	//---------------------------------------------------------------------------------------------------//
	private String getCollectionName(String uri)
	{
		//Parse the collection name from the uri
		int start = uri.indexOf("//");
		// Without //, the name is everything from the first slash: myxdb:/root/a gives /root/a. A
		// URI with no slash there makes substring throw, which getCollection reports as an
		// invalid URI.
		if(start ==-1)
		{
			return uri.substring(uri.indexOf("/"));
		}
		else
		{
			return uri.substring(uri.indexOf("/",start+2));
		}
	}
	//---------------------------------------------------------------------------------------------------//
	private String[] getCollectionArray(String name)
	{
		Vector v = new Vector();
		// Empty segments are dropped: /root//a gives [root, a].
		StringTokenizer st = new StringTokenizer(name,"/");
		while(st.hasMoreTokens())
		{
			v.addElement(st.nextToken());
		}
		int k = v.size();
		String [] sa = new String[k];
		for(int i=0;i<k;i++)
		{
			sa[i] = (String)v.elementAt(i);
		}
		
		return sa;
	}
	//---------------------------------------------------------------------------------------------------//
	public boolean acceptsURI(String uri) throws XMLDBException
    {
        // This is only a prefix check on the database name; the rest of the URI is not checked
        // here.
        if(uri.startsWith(this.getName()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
	//---------------------------------------------------------------------------------------------------//
    public String getConformanceLevel() throws XMLDBException
    {
        return "Core Level 0";
    }
	//---------------------------------------------------------------------------------------------------//
    //Todo check if this collection name exists in the database.
	private Collection loadCollection(String name, Collection parent)
            throws SQLException, XMLDBException, ClassNotFoundException
    {
		Connection connection = ConnectionManager.createConnection();
		String sql = "SELECT XDB_COLLECTION_OID, NAME FROM XDB_COLLECTION ";
		sql = sql + "WHERE NAME = ? AND PARENT = ?";	
		
		long parentOID = -1;
		// Root is looked up with PARENT = -1. Any other name given with a null parent also uses
		// -1.
		if(name.equals("root") && parent == null)
		{
			parentOID = -1;
		}
		else if(parent !=null)
		{
			parentOID = stringToLong( parent.getProperty(Constants.XDB_COLLECTION_OID));
		}
		PreparedStatement pstmt = connection.prepareStatement(sql);
		pstmt.setString(1,name);
		pstmt.setLong(2,parentOID);
		ResultSet rs = pstmt.executeQuery();

        Collection collection = null;
		long oid = -1;
		while(rs.next())
		{
			oid = rs.getLong(1);
			// If several rows match, the last one wins. If none match, null is returned.
			collection = new CollectionImpl(rs.getString(2), oid, parent);
			if(parent == null)
			{
				collection.setProperty(Constants.XDB_COLLECTION_ABSOLUTE_PATH,"/root");
			}
			else
			{
				collection.setProperty(Constants.XDB_COLLECTION_ABSOLUTE_PATH,parent.getProperty(Constants.XDB_COLLECTION_ABSOLUTE_PATH)+"/"+collection.getName());
			}
		}

		pstmt.close();
		// This connection serves only the lookup; each CollectionImpl opens its own.
		connection.close();
        return collection;
    }
	//---------------------------------------------------------------------------------------------------//
    private String longToString(long l)
	{
		return new Long(l).toString();
	}
	//---------------------------------------------------------------------------------------------------//
    private long stringToLong(String s)
	{
		return new Long(s).longValue();
	}
}
