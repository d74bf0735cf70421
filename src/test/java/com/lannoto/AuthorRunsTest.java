/*
 * Runs DBManager.main, TestThread and DBConnectionTester as programs and checks what they print.
 * Each test sends System.out and System.err into one buffer and restores both afterwards; the
 * class binds the DataSources and loads config/Transactions.xml once, marking it loaded.
 */
package com.lannoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaldaza.TomcatHost;
import com.jaldaza.dbmanager.DBManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class AuthorRunsTest {

	private final PrintStream out = System.out;
	private final PrintStream err = System.err;
	/**
	 * JUnit makes a new instance for each test, so every test starts with an empty buffer.
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@BeforeClass
	public static void bind() throws Exception {
		TomcatHost.bind();
		new DBManager().loadDBConf("config/Transactions.xml");
		DBManager.setLoadConfig(true);
	}

	@Before
	public void capture() {
		System.setOut(new PrintStream(printed, true));
		System.setErr(new PrintStream(printed, true));
	}

	@After
	public void restore() {
		System.setOut(out);
		System.setErr(err);
	}

	@Test
	public void dbManagerMainAnswersANewCallIdEachRun() throws Exception {
		DBManager.main(new String[0]);
		DBManager.main(new String[0]);
		// Each run prints one response holding a single number; if the first run prints 41, the
		// second must print 42.
		Matcher id = Pattern.compile("response \\{\"response1\":\\[\"(\\d+)\"\\]\\}").matcher(printed.toString());
		assertTrue(printed.toString(), id.find());
		int first = Integer.parseInt(id.group(1));
		assertTrue(id.find());
		assertEquals(first + 1, Integer.parseInt(id.group(1)));
	}

	@Test
	public void testThreadPrintsTheCheckLPRows() throws Exception {
		TestThread thread = new TestThread(new DBManager());
		thread.start();
		thread.join();
		assertTrue(printed.toString(), printed.toString().contains("\"response1\":[\"5550100000\",\"5550100000\"]"));
	}

	@Test
	public void dbConnectionTesterConnectsOrPrintsTheError() throws Exception {
		DBConnectionTester.main(new String[] { "localhost", "ivrdb", "ivruser", "ivrpass", "3306" });
		assertTrue(printed.toString(), printed.toString().contains("Got Connection successfully.."));
		// Emptied so the success message from the first run can't satisfy the checks on the
		// second.
		printed.reset();
		DBConnectionTester.main(new String[] { "localhost", "ivrdb", "ivruser", "wrong", "3306" });
		// The expected text is the MySQL driver's own access-denied message for the wrong
		// password.
		assertTrue(printed.toString(), printed.toString().contains("Access denied for user 'ivruser'"));
		assertFalse(printed.toString().contains("Got Connection successfully.."));
	}
}
