/*
 * XUpdate query service of the XML:DB API; unlike the other service classes it is not final, and
 * its name, version and collection come from ServiceImpl.
 */
package com.bs.xdbms.xmldb.modules;

import com.bs.xdbms.xmldb.base.ServiceImpl;

import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.XUpdateQueryService;

public class XUpdateQueryServiceImpl extends ServiceImpl implements XUpdateQueryService{
	public long update(String XUpdateQuery) throws XMLDBException{
		return 0;
	}

	public long updateResource(String id, String XUpdateQuery) throws XMLDBException {
		return 0;
	}
}
