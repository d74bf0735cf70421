package com.jaldaza.dbmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaldaza.TomcatHost;
import com.jaldaza.connection.DatabaseConnection;
import com.jaldaza.logger.LoggerConfigure;

import java.io.File;
import java.nio.file.Files;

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
		TomcatHost.bind();
		DatabaseConnection.priDataSource = null;
		DatabaseConnection.bakndDataSource = null;
	}

	private static JSONObject call(String... args) throws Exception {
		return new DBManager().dbService(TomcatHost.request(args));
	}

	@Test
	public void queryAnswersRowsAsColumnArrays() throws Exception {
		JSONObject response = call("CheckLP", "QUERY", "5550100000", "5550100001");
		assertEquals("success", response.getString("responseStatus"));
		assertEquals("[\"5550100000\",\"5550100000\",\"5550100001\"]", response.getJSONArray("response1").toString());
		assertEquals("[\"100001\",\"100002\",\"100003\"]", response.getJSONArray("response2").toString());
	}

	@Test
	public void queryFailures() throws Exception {
		JSONObject response = call("CheckLP", "QUERY", "5550199999", "5550199999");
		assertEquals("failure", response.getString("responseStatus"));
		assertEquals("emptyresultset", response.getString("errorType"));
		response = call("CheckLP", "QUERY", "5550100000");
		assertEquals("failure", response.getString("responseStatus"));
		assertEquals("error", response.getString("errorType"));
	}

	@Test
	public void getSkillsetAnswersTheNamedColumnsOfTheVdn() throws Exception {
		JSONObject response = call("GetSkillset", "QUERY", "SKILLSET,PRIORITY", "7001");
		assertEquals("[\"BILLING\",\"SALES\"]", response.getJSONArray("response1").toString());
		assertEquals("[1,2]", response.getJSONArray("response2").toString());
	}

	@Test
	public void procedureAnswersItsOutValue() throws Exception {
		assertEquals("[\"VALID\"]", call("Procedure_ValidatePin", "SP", "5550100000", "1234").getJSONArray("response1").toString());
	}

	@Test
	public void cursorProcedureAnswersTheCallersRows() throws Exception {
		JSONObject response = call("Procedure_GetCallHistory", "SP", "5550100000");
		assertEquals("success", response.getString("responseStatus"));
		assertEquals("[\"8005550199\",\"8005550188\"]", response.getJSONArray("response2").toString());
	}

	@Test
	public void unknownTransTypeAnswersNull() throws Exception {
		assertNull(call("CheckLP", "UPDATE", "5550100000", "5550100000"));
	}

	@Test
	public void fallsOverToTheBackupDataSource() throws Exception {
		System.setProperty("primary.url", "jdbc:mysql://localhost:1/ivrdb");
		try {
			bind();
			assertEquals("success", call("CheckLP", "QUERY", "5550100000", "5550100000").getString("responseStatus"));
			assertEquals("[\"VALID\"]", call("Procedure_ValidatePin", "SP", "5550100000", "1234").getJSONArray("response1").toString());
			JSONObject request = TomcatHost.request("CheckLP", "QUERY", "5550100000", "5550100000");
			request.put("toCallBKPDB", "no");
			JSONObject response = new DBManager().dbService(request);
			assertEquals("failure", response.getString("responseStatus"));
			assertEquals("connectionerror", response.getString("errorType"));
		} finally {
			System.clearProperty("primary.url");
			bind();
		}
	}

	@Test
	public void logHasOneHeaderAndTheRequestMasked() throws Exception {
		File log = new File(folder.getRoot(), "db.log");
		LoggerConfigure.loggerConfiguration("test", log.getPath(), "1MB", "DEBUG");
		LoggerConfigure.loggerConfiguration("test", log.getPath(), "1MB", "DEBUG");
		call("CheckLP", "QUERY", "5550100000", "5550100001");
		String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertEquals(text.indexOf("Header Details"), text.lastIndexOf("Header Details"));
		assertTrue(text.contains("Acme - DBConnector : test"));
		String request = text.substring(text.indexOf("Requests Json"), text.indexOf("\n", text.indexOf("Requests Json")));
		assertTrue(request.contains("\"request1\":\"XXXXXX\""));
		assertFalse(request.contains("555010000"));
	}
}
