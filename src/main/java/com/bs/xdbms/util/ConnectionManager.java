/*
 * Holds process-wide JDBC settings in static fields and opens connections from them. The setters
 * may change the driver, URI and credentials at any time. Each later createConnection call uses
 * the values current at that moment, and every caller in the process shares them.
 */
package com.bs.xdbms.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

//-------------------------------------------------------------------------------------------------------//
public class ConnectionManager
{
	private static String driver ="org.gjt.mm.mysql.Driver";
	/**
	 * Set only after Class.forName succeeds, so a driver that failed to load is tried again on the
	 * next call.
	 */
	private static boolean loaded = false;
	private static String uri = "jdbc:mysql://localhost/MYXDB_2003";
	private static String userId;
	private static String password;
	private ConnectionManager()
	{
	}
	//---------------------------------------------------------------------------------------------------//
	public static void setDriver(String jdbcDriver)
	{
		driver = jdbcDriver;
	}
	//---------------------------------------------------------------------------------------------------//
	public static void setURI(String jdbcURI)
	{
		uri = jdbcURI;
	}
	//---------------------------------------------------------------------------------------------------//
	public static void setUserId(String id)
	{
		userId = id;
	}
	//---------------------------------------------------------------------------------------------------//
	public static void setPassword(String passwd)
	{
		password = passwd;
	}
	//---------------------------------------------------------------------------------------------------//
	public static Connection createConnection() 
		throws ClassNotFoundException, SQLException
	{
		if(!loaded)
		{
			Class.forName(driver);
			loaded = true;
		}
		// With no user id set, a default user id and password are filled in; being static, they
		// stay for later calls until a setter changes them.
		if(userId==null)
		{
			userId = "root";
			password = "";
		}
		return DriverManager.getConnection(uri,userId,password);
	}
	//---------------------------------------------------------------------------------------------------//
}
