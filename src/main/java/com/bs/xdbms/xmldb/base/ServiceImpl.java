/*
 * Base for the XML:DB service classes: it stores the collection a service is bound to, reports a
 * fixed name and version, and inherits configuration handling from ConfigurableImpl.
 */
package com.bs.xdbms.xmldb.base;

import org.xmldb.api.base.Collection;
import org.xmldb.api.base.Service;
import org.xmldb.api.base.XMLDBException;

public class ServiceImpl extends ConfigurableImpl implements Service {

	/**
	 * Stays null until setCollection is called; it is protected so subclasses can reach it.
	 */
	protected Collection collection = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xmldb.api.base.Service#getName()
	 */
	public String getName() throws XMLDBException {
		// None of the service subclasses override this, so each of them reports this name.
		return "GenericService";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xmldb.api.base.Service#getVersion()
	 */
	public String getVersion() throws XMLDBException {
		return "0.1";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xmldb.api.base.Service#setCollection(org.xmldb.api.base.Collection)
	 */
	public void setCollection(Collection col) throws XMLDBException {
		this.collection = col;
	}
}
