/*
 * A result set that holds nothing: every lookup returns null, the size is always 0, and adding,
 * removing or clearing has no effect.
 */
package com.bs.xdbms.xmldb.base;

import org.xmldb.api.base.Resource;
import org.xmldb.api.base.ResourceIterator;
import org.xmldb.api.base.ResourceSet;
import org.xmldb.api.base.XMLDBException;

public final class ResourceSetImpl implements ResourceSet{

    public Resource getResource(long  index) throws XMLDBException{
		// Null for every index, whether or not it is in range.
		return null;
	}

    //-------------------------------------------------------------------------------------------------------//
    public void addResource(Resource res) throws XMLDBException{
	}
    
    //-------------------------------------------------------------------------------------------------------//
    public void removeResource(long index) throws XMLDBException{
	}
    
    //-------------------------------------------------------------------------------------------------------//
    public ResourceIterator getIterator() throws XMLDBException{
		// Returns null rather than an empty iterator, so callers must check before iterating.
		return null;
	}
    
    //-------------------------------------------------------------------------------------------------------//
    public Resource getMembersAsResource() throws XMLDBException{
		return null;
	}
    
    //-------------------------------------------------------------------------------------------------------//
    public long getSize() throws XMLDBException{
		// Stays 0 even after addResource, since nothing is stored.
		return 0;
	}
    
    //-------------------------------------------------------------------------------------------------------//
    public void clear() throws XMLDBException{
	}

}
