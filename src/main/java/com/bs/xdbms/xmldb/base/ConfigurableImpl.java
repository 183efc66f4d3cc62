/*
 * Keeps configuration properties as strings in a per-instance Hashtable; collections use it to
 * carry their OID and absolute path.
 */
package com.bs.xdbms.xmldb.base;

import java.util.Hashtable;

import org.xmldb.api.base.Configurable;
import org.xmldb.api.base.XMLDBException;

public class ConfigurableImpl implements Configurable{

    //-------------------------------------------------------------------------------------------------------//

    private Hashtable properties = new Hashtable();

    //-------------------------------------------------------------------------------------------------------//

    public String getProperty(String name) throws XMLDBException 
	{    
        return (String) properties.get(name);
    }

    //-------------------------------------------------------------------------------------------------------//

    public void setProperty(String name, String value) throws XMLDBException
	{
        // A second value for the same name replaces the first; Hashtable rejects a null name or
        // value with NullPointerException.
        properties.put(name,value);
    }
}
