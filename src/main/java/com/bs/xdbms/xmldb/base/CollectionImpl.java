/*
 * Implements an XML:DB collection whose documents and sub-collections live in database tables. The
 * constructor records the collection's OID and absolute path as properties. init then opens a
 * connection of its own, creates an unloaded resource entry for each stored document name and
 * recursively constructs every child collection, so opening one collection builds its whole
 * subtree. storeResource turns a DOM into the model and inserts it through ExtendedDBUpdater, and
 * getResource loads the model through ExtendedModelLoader and turns it back into a DOM. doc2xdoc
 * links each DOM to its model so removeResource can delete it, and close shuts the connections of
 * the whole subtree.
 */
package com.bs.xdbms.xmldb.base;

import com.bs.xdbms.datamodel.XDocument;
import com.bs.xdbms.datamodel.XModelException;
import com.bs.xdbms.persistence.DBUpdater;
import com.bs.xdbms.persistence.DOMToModel;
import com.bs.xdbms.persistence.ModelToDOM;
import com.bs.xdbms.util.ConnectionManager;
import com.bs.xdbms.util.Constants;
import com.bs.xdbms.util.ExtendedDBUpdater;
import com.bs.xdbms.util.ExtendedModelLoader;
import com.bs.xdbms.xmldb.modules.BinaryResourceImpl;
import com.bs.xdbms.xmldb.modules.CollectionManagementServiceImpl;
import com.bs.xdbms.xmldb.modules.XMLResourceImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.ErrorCodes;
import org.xmldb.api.base.Resource;
import org.xmldb.api.base.Service;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.XMLResource;

//-------------------------------------------------------------------------------------------------------//
public final class CollectionImpl extends ConfigurableImpl implements Collection
{
	/**
	 * This collection's own segment; it ends the absolute path and is the key under which the
	 * parent lists it.
	 */
	private String name;
	/**
	 * Opened by init for this instance alone and closed by close; every loader and updater here
	 * runs on it.
	 */
	private Connection connection;

	/**
	 * Null for a collection built without a parent, such as the top one.
	 */
	private org.xmldb.api.base.Collection parent = null;
	/**
	 * Maps resource id to Resource and is filled only through createResource, so listResources and
	 * getResourceCount reflect this table, not the database.
	 */
	private Hashtable resourceTable = new Hashtable();
	/**
	 * Maps child name to child collection; a second child with the same name replaces the first.
	 */
	private Hashtable children = new Hashtable();
	/**
	 * Set to false only by close; nothing sets it back.
	 */
	private boolean isOpen = true;

	/**
	 * Maps each DOM handed out by getResource or stored by storeResource back to its model
	 * document, so removeResource can find what to delete.
	 */
	private Hashtable doc2xdoc = new Hashtable();
	/**
	 * Gets its one service in init.
	 */
	private Vector services = new Vector();

	//-------------------------------------------------------------------------------------------------------//
	private CollectionImpl()
	{

	}
	//-------------------------------------------------------------------------------------------------------//
	private void init() throws SQLException, ClassNotFoundException, XMLDBException
	{
		// The connection must exist before loadResources and loadChildren, which both query
		// through it.
		services.addElement(new CollectionManagementServiceImpl());
		connection = ConnectionManager.createConnection();
		loadResources();
		loadChildren();
	}
	//-------------------------------------------------------------------------------------------------------//
	public CollectionImpl(String collectionName, long oid, Collection parent)
        throws SQLException, ClassNotFoundException, XMLDBException
    {
		this.name = collectionName;
		// Set before init because loadResources and loadChildren read the OID back from this
		// property.
		this.setProperty(Constants.XDB_COLLECTION_OID,longToString(oid));
		if(parent!=null)
		{
			// Builds the path from the parent's: parent path /root and name a give /root/a.
			this.setProperty(Constants.XDB_COLLECTION_ABSOLUTE_PATH,parent.getProperty(Constants.XDB_COLLECTION_ABSOLUTE_PATH)+"/"+name);

		}
		else
		{
			this.setProperty(Constants.XDB_COLLECTION_ABSOLUTE_PATH,"/"+name);
		}
		this.parent = parent;
		init();
	}
	//-------------------------------------------------------------------------------------------------------//
	private void loadResources() throws SQLException, XMLDBException
	{
		ExtendedModelLoader loader = null;
		String[] docNames = null;
		try
		{
			// Each stored document name becomes an XMLResource entry with no content; the document
			// itself is read only when getResource is called.
			loader = new ExtendedModelLoader(connection);
			docNames = loader.loadDocumentNames(this);
			for(int i=0; i<docNames.length; i++)
			{
				this.createResource(docNames[i] ,"XMLResource");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Any failure, including SQL ones, is reported as a VENDOR_ERROR.
			throw new XMLDBException(ErrorCodes.VENDOR_ERROR,"CollectionImpl.loadResources() "+e);
		}
		finally
		{
			if(loader != null)
			{
				// Commits through the loader whether or not listing succeeded.
				loader.commit();
			}
		}
	}
	//-------------------------------------------------------------------------------------------------------//
	private void loadChildren() throws SQLException, ClassNotFoundException, XMLDBException
	{
		String sql = null;
		PreparedStatement pstmt = null;
		try
            {
		// Each row is a direct child. Constructing it runs its own init, so grandchildren and
		// deeper levels load recursively, each with a new connection.
		sql = "SELECT XDB_COLLECTION_OID, NAME FROM XDB_COLLECTION WHERE PARENT = ?";
		pstmt = connection.prepareStatement(sql);
		pstmt.setLong(1,this.getOID());
		ResultSet rs = pstmt.executeQuery();
		long oid = -1;
		String name = null;
		Vector v = new Vector();
		Collection child = null;
		while(rs.next())
		{
			oid = rs.getLong(1);
			name = rs.getString(2);
			child = new CollectionImpl(name, oid, this);
			children.put(name,child);
		}
            }
            catch( ClassNotFoundException c)
            {
                c.printStackTrace();
                throw c;
            }
            catch(SQLException se)
            {
                try
				{
					// Rolls back before rethrowing; a failing rollback is only printed, so the
					// original SQLException still reaches the caller.
					connection.rollback();
				}
				catch(SQLException se2)
				{
					se2.printStackTrace();
				}                
				se.printStackTrace();
				throw se;
            }
            catch(XMLDBException x)
            {
                x.printStackTrace();
                throw x;
            }
            finally
            {
                if(pstmt != null)
                {
                    // Runs on every path, so the statement is closed whether the loop finished or
                    // threw.
                    pstmt.close();
                }
            }
    }
	//---------------------------------------------------------------------------------------------------//
    public long getOID() throws XMLDBException
	{
		// The property is decimal text set by the constructor; parsing throws
		// NumberFormatException if it is missing or not numeric.
		return stringToLong( this.getProperty(Constants.XDB_COLLECTION_OID));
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
	//---------------------------------------------------------------------------------------------------//
    public String getName() throws XMLDBException
	{
        return name;
    }
	//---------------------------------------------------------------------------------------------------//
    public Service[] getServices() throws XMLDBException
	{
        // Returns a new array on each call, so changing it does not change the service list.
        return (Service[])services.toArray(new Service[services.size()]);
    }
	//---------------------------------------------------------------------------------------------------//
    public Service getService(String name, String version) throws XMLDBException
	{
		Service service =null;
		for(int i=0;i<services.size();i++)
		{
			service = (Service) services.elementAt(i);
			if(service.getName().equals(name))
			{
				// Binds the service to this collection before returning it; an unknown name gives
				// null.
				service.setCollection(this);
				return service;
			}
		}
        return null;
    }
	//---------------------------------------------------------------------------------------------------//
    public Collection getParentCollection() throws XMLDBException
	{
        // Among the accessors, only this one checks isOpen; the others still answer after close.
        if(!isOpen())
        {
            throw new XMLDBException(ErrorCodes.COLLECTION_CLOSED);
        }
        return parent;
    }
	//---------------------------------------------------------------------------------------------------//
	public int getChildCollectionCount() throws XMLDBException
	{
        // Counts closed children as well, until listChildCollections has pruned them.
        return children.size();
    }
	//---------------------------------------------------------------------------------------------------//
    public String[] listChildCollections() throws XMLDBException
	{
		Vector ids = new Vector();
        Enumeration enumeration = children.keys();
		Collection child = null;
		String name = null;
		while(enumeration.hasMoreElements())
		{
			name = (String)enumeration.nextElement();
            child = (Collection) children.get(name);
			// Closed children are dropped from the table while listing, so this call also changes
			// what getChildCollectionCount and getChildCollection return.
			if(child.isOpen())
			{
				ids.addElement(name);
			}
			else
			{
				children.remove(name);
			}
		}
		int size = ids.size();
		String[] idss = new String[size];
		for(int i=0;i<size;i++)
		{
			idss[i] = (String)ids.elementAt(i);
		}
        return idss;
    }
	//---------------------------------------------------------------------------------------------------//
    public Collection getChildCollection(String name) throws XMLDBException
	{
        // Null for an unknown name; a closed child can still be returned until
        // listChildCollections prunes it.
        return (Collection) children.get(name);
    }
	//---------------------------------------------------------------------------------------------------//
	/**
	 * Called by CollectionManagementServiceImpl, so that a created child is found without a reload.
	 */
    public void addChildCollection(Collection child) throws XMLDBException
	{
		// Keyed by the child's getName, replacing any child of that name.
		children.put(child.getName(), child);
	}
	//---------------------------------------------------------------------------------------------------//
    public void removeChildCollection(String name)
	{
		// Drops only the in-memory entry; no database row is touched here.
		children.remove(name);
	}

    public int getResourceCount() throws XMLDBException
	{
        return resourceTable.size();
    }
	//-------------------------------------------------------------------------------------------------------//
    public String[] listResources() throws XMLDBException
	{
		Vector ids = new Vector();
        Enumeration enumeration = resourceTable.keys();
		while(enumeration.hasMoreElements())
		{
			ids.addElement(enumeration.nextElement());
		}
		int size = ids.size();
		String[] idss = new String[size] ;
		for(int i=0;i<size;i++)
		{
			idss[i] = (String)ids.elementAt(i);
		}
        return idss;
    }
	//-------------------------------------------------------------------------------------------------------//
    public Resource createResource(String id, String type) throws XMLDBException
	{
		Resource resource = null;
		// Builds an in-memory resource only; nothing reaches the database until storeResource. An
		// entry with the same id replaces an earlier one.
		if(type.equals("XMLResource"))
		{
			resource=new XMLResourceImpl(id, this);
		}
		else if(type.equals("BinaryResource"))
		{
			resource=new BinaryResourceImpl(id, this);
		}
		resourceTable.put(id,resource);
        return resource ;
    }
    public void removeResource(Resource res) throws XMLDBException
	{
		//Remove first from the database
		if(res.getResourceType().equals("XMLResource"))
		{
			// The DOM must be the one handed out by getResource or stored by storeResource, because
			// doc2xdoc is keyed by that object.
			Document doc = (Document) ((XMLResource)res).getContentAsDOM();
			XDocument xdoc = null;
			try
			{
				xdoc = (XDocument) doc2xdoc.get(doc);
				remove(xdoc);
			}
			catch(Exception e)
			{
				// Any exception, including a failed lookup or delete, becomes a VENDOR_ERROR and
				// skips the table removal below.
				throw new XMLDBException(ErrorCodes.VENDOR_ERROR,"CollectionImpl.removeResource() "+ e);
			}
		}
		else
		{
			System.out.println("Not implemented removeResource() for "+res.getResourceType());
		}
		// Reached only after the database delete succeeded, or directly for non-XML types, where
		// only this entry is dropped.
		resourceTable.remove(res.getId());
	}

	/**
	 * Commits on success and rolls back on SQLException. The exception is printed and passed on.
	 */
	private void remove(XDocument xdoc) throws SQLException
	{
		DBUpdater updater = new DBUpdater(connection);
		try
		{
			updater.delete(xdoc);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
			updater.rollback();
			throw e;
		}
		updater.commit();
	}
    //-------------------------------------------------------------------------------------------------------//
	public void storeResource(Resource res) throws XMLDBException
	{
		// The resource is not added to resourceTable here; createResource does that.
		if(res.getResourceType().equals("XMLResource"))
		{
			Document doc = (Document) ((XMLResource)res).getContentAsDOM();
			// DOMToModel receives the resource id; getResource later looks the document up with
			// that id as base URI.
			DOMToModel d2m = new DOMToModel(res.getId());
			XDocument xdoc = null;
			try
			{
				xdoc = d2m.convert(doc);
				// Failures inside store() are rolled back and rethrown. The stored document is
				// recorded so that removeResource finds it without a getResource first.
				store(xdoc);
				doc2xdoc.put(doc,xdoc);
			}
			catch(XModelException e)
			{
				throw new XMLDBException(ErrorCodes.VENDOR_ERROR,"CollectionImpl.storeResource() "+e);
			}
			catch(Exception e2)
			{
				throw new XMLDBException(ErrorCodes.VENDOR_ERROR,"CollectionImpl.storeResource() "+e2);
			}
		}
		else
		{
			System.out.println("Not implemented storeResource() for "+res.getResourceType());
		}
	}
	//-------------------------------------------------------------------------------------------------------//
	private void store(XDocument xdoc) throws SQLException, XMLDBException
	{
		// Shares this collection's connection, so the rollback and commit here cover the
		// statements that insert ran on it.
		ExtendedDBUpdater updater = new ExtendedDBUpdater(connection);
		try
		{
			updater.insert(this,xdoc);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
			updater.rollback();
			throw e;
		}
		catch(XMLDBException e)
		{
			e.printStackTrace();
			updater.rollback();
			throw e;
		}

		// Commit is reached only when insert finished without an SQL or XML:DB exception.
		updater.commit();
	}
	//-------------------------------------------------------------------------------------------------------//
    public Resource getResource(String id) throws XMLDBException
	{
		XDocument xdoc = null;
		Node doc = null;
		try
		{
			// The document is read from the database on every call; nothing is cached.
			xdoc = load(id);
			if(xdoc == null)
			{
				return null;
			}

			ModelToDOM m2d = new ModelToDOM();
			doc = m2d.convert(xdoc);
			// A new resource replaces any entry for this id, and the new DOM is mapped to its
			// model so removeResource can delete it.
			XMLResource resource = (XMLResource) this.createResource(id, "XMLResource");
			resource.setContentAsDOM(doc);
			doc2xdoc.put(doc,xdoc);
			return resource;
		}
		catch(SQLException e)
		{
			// Database and model errors return null, the same answer as a missing document.
			e.printStackTrace();
			return null;
		}
		catch(XModelException e)
		{
			e.printStackTrace();
			return null;
		}
    }
    //-------------------------------------------------------------------------------------------------------//
    private XDocument load(String baseURI)
	   throws SQLException, XModelException, XMLDBException
    {
		ExtendedModelLoader loader = null;
		XDocument xdoc = null;
        loader = new ExtendedModelLoader(connection);
        xdoc = loader.loadDocument(this,baseURI);
        // Commits once both queries of loadDocument have run.
        loader.commit();
        return xdoc;
    }
	//---------------------------------------------------------------------------------------------------//
    public String createId() throws XMLDBException
	{
        // Ids are never generated; callers must supply their own.
        throw new XMLDBException(ErrorCodes.VENDOR_ERROR, "Not supported");
    }
    //-------------------------------------------------------------------------------------------------------//
    public boolean isOpen() throws XMLDBException
	{
        return isOpen;
    }
    //-------------------------------------------------------------------------------------------------------//
    public void close() throws XMLDBException
	{
        if(!isOpen)
        {
            return;
        }
		// Resource entries are dropped, so listResources returns nothing after close.
		resourceTable.clear();
		// Each child holds a connection of its own, so the subtree is closed too.
		Enumeration enumeration = children.elements();
		while(enumeration.hasMoreElements())
		{
			((Collection)enumeration.nextElement()).close();
		}
        try
        {
            connection.close();
        }
        catch(SQLException se)
        {
			// A failing close is swallowed; the finally block still marks the collection closed.
			return;
        }
		finally
		{
			isOpen = false;
		}
    }
}
