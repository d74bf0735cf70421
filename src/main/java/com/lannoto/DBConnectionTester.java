/*
 * Checks that a MySQL database is reachable: main hands five command-line arguments to
 * getConnectionDB, which opens a connection from them, and then closes it.
 */
package com.lannoto;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * DBConnectionTester is to test a MySQL db connection.
 */
public class DBConnectionTester {

	public static void main(String[] args) {
		try {
			// Expects server, database name, user, password and port in that order; missing ones
			// raise an index error that is printed below.
			Connection con = getConnectionDB(args[0], args[1], args[2], args[3], args[4], "DBConnectionTester");
			con.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private static Connection getConnectionDB(String dbserver,
			String DBname, String user, String pwd, String port,
			String transName) 
					throws SQLException, RuntimeException, ClassNotFoundException {
		System.out.println("DB server Details : dbserver: " + dbserver
				+ " DBname: " + DBname + " user: " + user + " pwd: ****"
				+ " port: " + port + " transName: " + transName);
		Connection con = null;
			Class.forName("com.mysql.jdbc.Driver");
			String url = "jdbc:mysql://"+dbserver+":"+port+"/"+DBname;
			con = DriverManager.getConnection(url,user,pwd);
			System.out.println("connection created..");
			System.out.println("Got Connection successfully..");
		return con;
	}
}
