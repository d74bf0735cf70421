/*
 * Tests DBManager.dbService end to end against the DataSources that TomcatHost.bind publishes,
 * building each request with TomcatHost.request and checking the JSON it answers: responseStatus,
 * errorType, and one array per selected column (response1, response2 and so on). DBManager and
 * DatabaseConnection keep static state, so the tests that point a URL at an unreachable port or
 * change the loaded config restore the default binding in a finally block.
 */
package com.jaldaza.dbmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaldaza.TomcatHost;
import com.jaldaza.connection.DatabaseConnection;
import com.jaldaza.logger.LoggerConfigure;
import com.jaldaza.xml.beans.QueryInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DBManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void bind() throws Exception {
		// Runs once for the class; these tests call bind again themselves whenever they change
		// primary.url or backup.url.
		TomcatHost.bind();
		// Both static collections are emptied here so entries held from an earlier lookup aren't
		// reused by these tests.
		DatabaseConnection.priDataSource.clear();
		DatabaseConnection.bkpDataSource.clear();
	}

	/**
	 * Uses a new DBManager for every call; request turns ("CheckLP", "QUERY", "a", "b") into
	 * transName CheckLP, transType QUERY, configFilePath config, request1 a and request2 b.
	 */
	private static JSONObject call(String... args) throws Exception {
		return new DBManager().dbService(TomcatHost.request(args));
	}

	@Test
	public void queryAnswersRowsAsColumnArrays() throws Exception {
		JSONObject response = call("CheckLP", "QUERY", "5550100000", "5550100001");
		assertEquals("success", response.getString("responseStatus"));
		// Two ANIs give three rows, so the first ANI matches two rows; each array holds one column
		// across all rows, in row order.
		assertEquals("[\"5550100000\",\"5550100000\",\"5550100001\"]", response.getJSONArray("response1").toString());
		assertEquals("[\"100001\",\"100002\",\"100003\"]", response.getJSONArray("response2").toString());
	}

	@Test
	public void queryFailures() throws Exception {
		JSONObject response = call("CheckLP", "QUERY", "5550199999", "5550199999");
		// Neither value matches any row, so the failure reported is emptyresultset.
		assertEquals("failure", response.getString("responseStatus"));
		assertEquals("emptyresultset", response.getString("errorType"));
		// Only one value is given here, where CheckLP is called with two, and the errorType
		// expected is error rather than emptyresultset.
		response = call("CheckLP", "QUERY", "5550100000");
		assertEquals("failure", response.getString("responseStatus"));
		assertEquals("error", response.getString("errorType"));
	}

	@Test
	public void getSkillsetAnswersTheNamedColumnsOfTheVdn() throws Exception {
		// The first value is a comma-separated list of column names; response1 and response2
		// follow that order, and PRIORITY comes back as numbers, not strings.
		JSONObject response = call("GetSkillset", "QUERY", "SKILLSET,PRIORITY", "7001");
		assertEquals("[\"BILLING\",\"SALES\"]", response.getJSONArray("response1").toString());
		assertEquals("[1,2]", response.getJSONArray("response2").toString());
	}

	@Test
	public void procedureAnswersItsOutValue() throws Exception {
		assertEquals("[\"VALID\"]", call("Procedure_ValidatePin", "SP", "5550100000", "1234").getJSONArray("response1").toString());
		// An unknown ANI still answers an array, holding a null OUT value rather than a failure.
		assertEquals("[null]", call("Procedure_ValidatePin", "SP", "5550199999", "1234").getJSONArray("response1").toString());
	}

	@Test
	public void cursorProcedureAnswersTheCallersRows() throws Exception {
		// The cursor parameter is read through the CallableStatement wrapper that TomcatHost.bind
		// puts around each DataSource.
		JSONObject response = call("Procedure_GetCallHistory", "SP", "5550100000");
		assertEquals("success", response.getString("responseStatus"));
		assertEquals("[\"8005550199\",\"8005550188\"]", response.getJSONArray("response2").toString());
	}

	@Test
	public void unknownTransTypeAnswersNull() throws Exception {
		// An unsupported transType answers null instead of a failure object.
		assertNull(call("CheckLP", "UPDATE", "5550100000", "5550100000"));
	}

	@Test
	public void fallsOverToTheBackupDataSource() throws Exception {
		// Port 1 leaves the primary unreachable, so both the QUERY and the SP call below must
		// succeed through the backup name.
		System.setProperty("primary.url", "jdbc:mysql://localhost:1/ivrdb");
		try {
			bind();
			assertEquals("success", call("CheckLP", "QUERY", "5550100000", "5550100000").getString("responseStatus"));
			assertEquals("[\"VALID\"]", call("Procedure_ValidatePin", "SP", "5550100000", "1234").getJSONArray("response1").toString());
			JSONObject request = TomcatHost.request("CheckLP", "QUERY", "5550100000", "5550100000");
			// With toCallBKPDB set to no, the unreachable primary is the only DataSource tried,
			// giving connectionerror.
			request.put("toCallBKPDB", "no");
			JSONObject response = new DBManager().dbService(request);
			assertEquals("failure", response.getString("responseStatus"));
			assertEquals("connectionerror", response.getString("errorType"));
		} finally {
			System.clearProperty("primary.url");
			// Rebinding after the property is cleared points the primary name back at the default
			// URL for later tests.
			bind();
		}
	}

	@Test
	public void eachResourceConfigHasItsOwnDataSourceAndSqlFolder() throws Exception {
		// The SQL keeps a line comment and a line break, so the query must still run when the file
		// is read as written.
		Files.write(new File(folder.getRoot(), "CheckLP.sql").toPath(), "SELECT ANI -- the caller\nFROM LP_CUSTOMER WHERE ANI IN (?, ?)".getBytes("UTF-8"));
		// Copies the shipped config and, before its closing tag, adds two resources: LINES reads
		// SQL from the temporary folder on the primary name, and BKP reads config/sql on the
		// backup name.
		String xml = new String(Files.readAllBytes(new File("config/Transactions.xml").toPath()), "UTF-8").replace("</TransactionList>",
				"<ResourceConfig name=\"LINES\"><QUERYFILELOC>" + folder.getRoot() + "</QUERYFILELOC><PRMRESOURCENAME>jdbc/IVRPrimary</PRMRESOURCENAME></ResourceConfig>"
				+ "<ResourceConfig name=\"BKP\"><QUERYFILELOC>config/sql</QUERYFILELOC><PRMRESOURCENAME>jdbc/IVRBackup</PRMRESOURCENAME></ResourceConfig>"
				+ "<QueryInfo name=\"CheckLPLines\"><RESOURCEREFERENCE>LINES</RESOURCEREFERENCE><REQUESTINPUT>2</REQUESTINPUT><SQLFILE>CheckLP.sql</SQLFILE><MASK></MASK></QueryInfo>"
				+ "<QueryInfo name=\"CheckLPBkp\"><RESOURCEREFERENCE>BKP</RESOURCEREFERENCE><REQUESTINPUT>2</REQUESTINPUT><SQLFILE>CheckLP.sql</SQLFILE><MASK></MASK></QueryInfo></TransactionList>");
		Files.write(new File(folder.getRoot(), "Transactions.xml").toPath(), xml.getBytes("UTF-8"));
		// Only the backup is made unreachable, so success through LINES and connectionerror
		// through BKP show that each resource uses its own name.
		System.setProperty("backup.url", "jdbc:mysql://localhost:1/ivrdb");
		try {
			bind();
			// Clearing the loaded flag makes dbService read the config named by this request's
			// configFilePath, the temporary folder.
			DBManager.setLoadConfig(false);
			JSONObject request = TomcatHost.request("CheckLPLines", "QUERY", "5550100001", "5550100001");
			request.put("configFilePath", folder.getRoot().getPath());
			assertEquals("[\"5550100001\"]", new DBManager().dbService(request).getJSONArray("response1").toString());
			request = TomcatHost.request("CheckLPBkp", "QUERY", "5550100000", "5550100000");
			request.put("toCallBKPDB", "no");
			// BKP's PRMRESOURCENAME is the backup name, and toCallBKPDB no stops any second
			// attempt.
			assertEquals("connectionerror", new DBManager().dbService(request).getString("errorType"));
		} finally {
			System.clearProperty("backup.url");
			bind();
		}
	}

	@Test
	public void aConfigThatFailedToLoadIsLoadedAtTheNextCall() throws Exception {
		DBManager.setLoadConfig(false);
		// Clearing the flag and the query map makes the next call load from configFilePath.
		DBManager.setQueryConf(new HashMap<String, QueryInfo>());
		JSONObject request = TomcatHost.request("CheckLP", "QUERY", "5550100000", "5550100000");
		request.put("configFilePath", "nowhere");
		// No config exists at nowhere, so the answer is null; the next call with config must then
		// load and succeed, showing the failed load did not leave the flag set.
		assertNull(new DBManager().dbService(request));
		assertEquals("success", call("CheckLP", "QUERY", "5550100000", "5550100000").getString("responseStatus"));
	}

	@Test
	public void logHasOneHeaderAndTheRequestMasked() throws Exception {
		File log = new File(folder.getRoot(), "db.log");
		LoggerConfigure.loggerConfiguration("test", log.getPath(), "1MB", "DEBUG");
		// Configuring the same name and file twice must still write the header only once, which
		// the indexOf and lastIndexOf comparison checks.
		LoggerConfigure.loggerConfiguration("test", log.getPath(), "1MB", "DEBUG");
		call("CheckLP", "QUERY", "5550100000", "5550100001");
		String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertEquals(text.indexOf("Header Details"), text.lastIndexOf("Header Details"));
		assertTrue(text.contains("Acme - DBConnector : test"));
		// Takes the single log line that starts at Requests Json; no 555010000 on it shows that
		// request1 and request2 are both masked.
		String request = text.substring(text.indexOf("Requests Json"), text.indexOf("\n", text.indexOf("Requests Json")));
		assertTrue(request.contains("\"request1\":\"XXXXXX\""));
		assertFalse(request.contains("555010000"));
	}
}
