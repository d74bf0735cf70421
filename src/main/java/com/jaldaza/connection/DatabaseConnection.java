/*
 * Hands out JDBC connections for configured procedures and queries by looking up container data
 * sources under the java:/comp/env JNDI context. Each looked-up DataSource is cached in a static
 * concurrent map, with one map for primary names and one for backup names, so later calls skip the
 * JNDI lookup. The two getConntion overloads differ only in whether the transaction name comes
 * from a ProcedureInfo or a QueryInfo. Both try the primary resource and switch to the backup when
 * the primary raises SQLException. getQuery separately reads a SQL file into one string.
 */
package com.jaldaza.connection;

import com.jaldaza.xml.beans.DBConfig;
import com.jaldaza.xml.beans.ProcedureInfo;
import com.jaldaza.xml.beans.QueryInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class DatabaseConnection {

	private static Logger logger = Logger.getLogger("dbLogger");

	/**
	 * Keyed by JNDI name relative to java:/comp/env; this class only adds entries, so once a name
	 * is cached, later calls reuse that DataSource without looking it up again.
	 */
	public static Map<String, DataSource> priDataSource = new ConcurrentHashMap<String, DataSource>();
	/**
	 * Same cache as priDataSource but for backup names, kept apart so one name can be cached in
	 * each role independently.
	 */
	public static Map<String, DataSource> bkpDataSource = new ConcurrentHashMap<String, DataSource>();

	private static Connection getPriJNDIConnection(String dsName, String transName) throws NamingException, SQLException {
		Connection connection = null;
		logger.debug("JNDI details : dsName: " + dsName + " transName: " + transName);
		// Only a cache miss costs a JNDI lookup; the cached DataSource is reused, and each call
		// still takes a fresh Connection from it, which the caller is responsible for closing.
		DataSource dataSource = priDataSource.get(dsName);
		if (dataSource == null) {
			Context initContext = new InitialContext();
			Context priEnvContext = (Context) initContext.lookup("java:/comp/env");
			dataSource = (DataSource) priEnvContext.lookup(dsName);
			priDataSource.put(dsName, dataSource);
		}
		connection = dataSource.getConnection();
		logger.debug("Got Connection successfully.." + connection);

		return connection;
	}

	private static Connection getBackUpJNDIConnection(String dsName, String transName) throws NamingException, SQLException {
		Connection connection = null;
		logger.debug("JNDI details : dsName: " + dsName + " transName: " + transName);
		DataSource dataSource = bkpDataSource.get(dsName);
		if (dataSource == null) {
			Context initContext = new InitialContext();
			Context backEnvContext = (Context) initContext.lookup("java:/comp/env");
			dataSource = (DataSource) backEnvContext.lookup(dsName);
			bkpDataSource.put(dsName, dataSource);
		}
		connection = dataSource.getConnection();
		logger.debug("Got Connection successfully.." + connection);
		return connection;
	}

	public static Connection getConntion(DBConfig dbConf, ProcedureInfo procInfo,String toCallAtlDB) throws NamingException, SQLException,RuntimeException
	{
		Connection connection = null;
		if (dbConf.getPrmResourceName() != null && !dbConf.getPrmResourceName().isEmpty()) {
			try {
				// Only SQLException from the primary triggers fallback; a NamingException from a
				// failed lookup goes straight to the caller without trying the backup.
				connection = getPriJNDIConnection(dbConf.getPrmResourceName(), procInfo.getProc_Name());
			} catch (SQLException e) {
				logger.error(e.getMessage(), e);
				// Fallback is skipped only when the flag is "no" in any letter case; a null or any
				// other value, such as "yes", allows it.
				if("no".equalsIgnoreCase(toCallAtlDB)){ 
					throw e;
				}
				// A blank backup name turns the primary's SQL error into a RuntimeException; the
				// original SQLException is logged above but not attached as the cause.
				if (dbConf.getBkpResourceName() == null || dbConf.getBkpResourceName().isEmpty())
					throw new RuntimeException("[" + procInfo.getProc_Name()+ "]" + "backup datasource name is empty or null. so, kindly configure the backup datasource name.");
				else {
					// Nothing catches errors here, so a SQLException or NamingException from the
					// backup reaches the caller.
					connection = getBackUpJNDIConnection(dbConf.getBkpResourceName(), procInfo.getProc_Name());
				}
			}
		} else {
			// A null or empty primary name fails at once without touching JNDI, even when a backup
			// name is configured.
			throw new RuntimeException("[" + procInfo.getProc_Name()+ "]"+ "primary datasource name is empty or null. so, kindly configure primary datasource name.");
		}
		return connection;
	}


	public static Connection getConntion(DBConfig dbConf, QueryInfo queryInfo,String toCallAtlDB) throws RuntimeException, NamingException, SQLException, RuntimeException, ClassNotFoundException {
		Connection connection = null;

		if (dbConf.getPrmResourceName() != null && !dbConf.getPrmResourceName().isEmpty()) {
			try {
				// Same primary-then-backup sequence as the procedure overload, with the query's
				// name used in log lines and error messages.
				connection = getPriJNDIConnection(dbConf.getPrmResourceName(), queryInfo.getName());
			} catch (SQLException e) {
				logger.error(e.getMessage(), e);
				if("no".equalsIgnoreCase(toCallAtlDB)){ 
					throw e;
				}
				if (dbConf.getBkpResourceName() == null || dbConf.getBkpResourceName().isEmpty())
					throw new RuntimeException("[" + queryInfo.getName() + "]"
							+ "backup datasource name is empty or null. so, kindly configure the backup datasource name.");
				else {
					connection = getBackUpJNDIConnection(dbConf.getBkpResourceName(), queryInfo.getName());
				}
			}
		} else {
			throw new RuntimeException("[" + queryInfo.getName() + "]"
					+ "primary datasource name is empty or null. so, kindly configure the primary datasource name.");
		}

		return connection;
	}

	/**
	 * Each line is re-terminated with '\n', so a file holding "select 1" with no final newline
	 * returns "select 1\n", and an empty file returns an empty string.
	 */
	public static String getQuery(String sqlFile, String transname) throws IOException {
		String query = null;
		BufferedReader bufferedReader = null;
		try {
			bufferedReader = new BufferedReader(new FileReader(sqlFile));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = bufferedReader.readLine()) != null) {

				sb.append(line).append('\n');
			}
			query = sb.toString();
		} finally {
			if (bufferedReader != null) {
				bufferedReader.close();
			}
		}
		return query;
	}
}
