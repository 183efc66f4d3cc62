/*
 * Transaction service of the XML:DB API; its name, version and bound collection come from
 * ServiceImpl, so it reports itself as GenericService.
 */
package com.bs.xdbms.xmldb.modules;

import com.bs.xdbms.xmldb.base.ServiceImpl;

import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.TransactionService;

public final class TransactionServiceImpl extends ServiceImpl implements TransactionService {

	public void begin() throws XMLDBException {
	}

	public void commit() throws XMLDBException {
	}

	public void rollback() throws XMLDBException {
	}
}
