package com.jaldaza;

import com.jaldaza.dbmanager.DBManager;
import com.jaldaza.logger.LoggerConfigure;
import com.lannoto.TestThread;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameAlreadyBoundException;
import javax.sql.DataSource;

import oracle.CursorDataSource;

import org.json.JSONException;
import org.json.JSONObject;

import com.mysql.jdbc.jdbc2.optional.MysqlDataSource;

/**
 * The start: does the host's (Tomcat's) part for the library and runs it.
 * It binds a primary and a backup DataSource on the local database under java:/comp/env with Tomcat's own naming,
 * through the stand-in for Oracle's cursor parameters (stubs/oracle/CursorDataSource),
 * and sets up the log. With arguments "transName transType value..." it sends them to DBManager.dbService;
 * with none it loads config/Transactions.xml and runs DBManager.main, then one TestThread.
 */
public class TomcatHost {

	private static final String URL = "jdbc:mysql://localhost:3306/ivrdb?user=ivruser&password=ivrpass&useSSL=false&useInformationSchema=true";

	/**
	 * binds the DataSources, whose URLs the system properties primary.url and backup.url may change, and sets up the log
	 * @throws Exception
	 */
	public static void bind() throws Exception {
		// Both properties must be set before the InitialContext below is made, because it reads
		// them when it is built.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.apache.naming.java.javaURLContextFactory");
		System.setProperty(Context.URL_PKG_PREFIXES, "org.apache.naming");
		Context context = new InitialContext();
		try {
			// Each parent is created before its child. On a second call the first one throws and
			// the rest are skipped, so this relies on all four having been made together.
			context.createSubcontext("java:");
			context.createSubcontext("java:/comp");
			context.createSubcontext("java:/comp/env");
			context.createSubcontext("java:/comp/env/jdbc");
		} catch (NameAlreadyBoundException e) {
			/** bound before: only the DataSources are bound anew */
		}
		// rebind rather than bind, so a later call with changed primary.url or backup.url replaces
		// the DataSource already bound.
		context.rebind("java:/comp/env/jdbc/IVRPrimary", dataSource(System.getProperty("primary.url", URL)));
		context.rebind("java:/comp/env/jdbc/IVRBackup", dataSource(System.getProperty("backup.url", URL)));
		LoggerConfigure.loggerConfiguration("TomcatHost", "logs/dbconnector.log", "10MB", "DEBUG");
	}

	private static DataSource dataSource(String url) {
		MysqlDataSource dataSource = new MysqlDataSource();
		dataSource.setURL(url);
		// Callers get the CursorDataSource wrapper, not the bare MysqlDataSource.
		return CursorDataSource.wrap(dataSource);
	}

	/**
	 * @param args transName, transType and the values request1...
	 * @return the request, with configFilePath config
	 * @throws JSONException
	 */
	public static JSONObject request(String... args) throws JSONException {
		// Needs at least transName and transType, or args[1] throws. For example, "CheckLP QUERY a
		// b" gives request1 a and request2 b.
		JSONObject json = new JSONObject();
		json.put("transName", args[0]);
		json.put("transType", args[1]);
		json.put("configFilePath", "config");
		for (int i = 2; i < args.length; i++) {
			// Values start at args[2], hence i - 1 for the key's number.
			json.put("request" + (i - 1), args[i]);
		}
		return json;
	}

	public static void main(String[] args) throws Exception {
		bind();
		DBManager dbManager = new DBManager();
		if (args.length > 0) {
			System.out.println("response " + dbManager.dbService(request(args)));
		} else {
			dbManager.loadDBConf("config/Transactions.xml");
			// Only after loadDBConf, so the flag never covers a config that was not read.
			DBManager.setLoadConfig(true);
			DBManager.main(args);
			TestThread thread = new TestThread(dbManager);
			thread.start();
			// join keeps main from returning before the thread has answered.
			thread.join();
		}
	}
}
