/*
 * Hands out a lazily opened connection to a named in-memory H2 database. A static counter numbers
 * the names, so each instance gets a database of its own.
 */
package org.ralvovik.processprofiler3d.psen.datastructure;

import java.sql.Connection;
import java.sql.DriverManager;

public class H2MemoryDatabase {

	/**
	 * Shared by all instances: the first instance uses psen1, the next psen2, and so on.
	 */
	private static int dbNum = 1;
	
	private static final String DB_DRIVER = "org.h2.Driver";
	private static final String DB_USER = "test";
	private static final String DB_PASSWORD = "";
	
	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive until the JVM ends, instead of dropping
	 * it when its last connection closes.
	 */
	private String DB_CONNECTION = "jdbc:h2:mem:test;DB_CLOSE_DELAY=-1";
	
	private Connection con;

	public H2MemoryDatabase() {
		String dbName = "psen" + dbNum;
		this.DB_CONNECTION = "jdbc:h2:mem:"+dbName+";DB_CLOSE_DELAY=-1";
		dbNum++;
	}	

	public boolean isDriverAvailable() {
		try {
			Class.forName(DB_DRIVER); // check if driver is available
		} catch (ClassNotFoundException e) {
			System.out
					.println("H2 JDBC database driver is not available! Please check if the H2 jar dependency was installed properly!");
			return false;
		}
		return true;
	}

	public Connection getConnection() {
		// Opens the connection only on the first call and reuses it after that. If opening fails,
		// the error is printed and null is returned, and the next call tries again.
		if (con == null) {
			try {
				Class.forName(DB_DRIVER); // check if driver is available
				con = DriverManager.getConnection(DB_CONNECTION, DB_USER, DB_PASSWORD);
			} catch (Exception e) {
				System.out.println(e.getMessage());
			e.printStackTrace();
			}
		}
		return con;
	}
}
