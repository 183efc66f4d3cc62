package com.bs.xdbms.util;

//-------------------------------------------------------------------------------------------------------//
public interface Constants
{
	public static final String ROOT_COLLECTION_NAME ="root";//The root collection name
	
	public static final String  USER_ID = "USER_ID";//The user id property
	public static final String  PASSWORD = "PASSWORD";//The password property
	/**
	 * These are property keys for Configurable.getProperty. The collection id is stored as a
	 * decimal string and parsed back with Long.
	 */
	public static final String  XDB_COLLECTION_OID = "XDB_COLLECTION_OID";//The collection id
	public static final String  XDB_COLLECTION_PARENT_OID ="XDB_COLLECTION_PARENT_OID";//The parent collection id
	public static final String  XDB_COLLECTION_ABSOLUTE_PATH ="XDB_COLLECTION_ABSOLUTE_PATH";//The absolute path of this collection
	
}
