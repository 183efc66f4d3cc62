/*
 * Holds the id, type name and parent collection of a resource, which the public constructor sets
 * once and the getters read back.
 */
package com.bs.xdbms.xmldb.base;

import org.xmldb.api.base.Collection;
import org.xmldb.api.base.Resource;
import org.xmldb.api.base.XMLDBException;

public class ResourceImpl implements Resource {

    protected String id;
    protected String type;
    protected Collection parentCollection;

    /**
     * The protected constructor leaves all three fields null.
     */
    protected ResourceImpl()
    {
    
    }
    //The implementor of the XMLDB API should use this constructor to create the XMLResource
    public ResourceImpl(String resourceId, String resourceType, Collection parent)
    {
        this.id = resourceId;
        this.type = resourceType;
        this.parentCollection = parent;
    }

    public Collection getParentCollection() throws XMLDBException
    {
        return parentCollection;
    }

    public String getId() throws XMLDBException
    {
        return id;
    }

    public String getResourceType() throws XMLDBException
    {
        return type;
    }

    public Object getContent() throws XMLDBException
    {
        // Content is not kept here: getContent always returns null and setContent discards its
        // argument.
        return null;
    }

    public void setContent(Object value) throws XMLDBException
    {
    }
}
