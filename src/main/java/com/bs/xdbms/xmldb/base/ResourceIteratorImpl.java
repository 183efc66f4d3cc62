/*
 * An always-empty iterator: hasMoreResources is false and nextResource gives null, so a loop
 * guarded by hasMoreResources never runs.
 */
package com.bs.xdbms.xmldb.base;

import org.xmldb.api.base.Resource;
import org.xmldb.api.base.ResourceIterator;
import org.xmldb.api.base.XMLDBException;

public final class ResourceIteratorImpl implements ResourceIterator
{
    public boolean hasMoreResources() throws XMLDBException
    {
		return false;
	}
	//---------------------------------------------------------------------------------------------------//
    public Resource nextResource() throws XMLDBException
    {
		return null;
	}
}
