/*
 * Binary resource of the XML:DB API; its constructor fills the id, the type tag and the parent
 * collection that it inherits from ResourceImpl.
 */
package com.bs.xdbms.xmldb.modules;

import com.bs.xdbms.xmldb.base.ResourceImpl;

import org.xmldb.api.base.Collection;
import org.xmldb.api.modules.BinaryResource;

public final class BinaryResourceImpl extends ResourceImpl implements
		BinaryResource {

	public BinaryResourceImpl(String resourceId, Collection parent) {
		this.id = resourceId;
		this.type = "BinaryResource";
		this.parentCollection = parent;
	}
}
