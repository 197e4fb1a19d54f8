/*
 * Runs the plug-in against a local MariaDB database and checks that players' commands are stored,
 * relayed to online admins and listed page by page, and what happens when a store fails or the
 * password is wrong. Each test recreates an empty ispy_test database, then configure writes a
 * fresh template and fills in its database lines for every later run.
 */
package me.eltaria.ispy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Needs the MariaDB server, database and user that .ci/run makes (the README says how by hand).
 */
class SqlTest {

	/**
	 * Makes Steve an operator and an admin before Alex, a plain player, joins, so Alex's commands
	 * are stored and relayed to Steve.
	 */
	private static final String OP_ADMIN = "join Steve\nop Steve\nSteve /spy add Steve\njoin Alex";

	@BeforeEach
	void emptyDatabase() throws Exception {
		// The URL names no database, so the connection works whether ispy_test exists or not.
		try (Connection conn = DriverManager.getConnection("jdbc:mysql://localhost:3306/?useSSL=false", "ispy", "ispy_pass");
				Statement stmt = conn.createStatement()) {
			stmt.execute("DROP DATABASE IF EXISTS ispy_test");
			stmt.execute("CREATE DATABASE ispy_test");
		}
	}

	/** Starts once in an empty folder for the template, then fills in the database, the user and this password. */
	private static void configure(String password) throws Exception {
		Console.clear();
		Console.run("stop");
		Console.fillIn("ispy_test", "ispy", password);
	}

	@Test
	void commandsAreStoredRelayedAndListed() throws Exception {
		configure("ispy_pass");
		// The last commandlist passes a page that is not a number, which prints the header and
		// then the usage.
		String out = Console.run(OP_ADMIN, "Alex /home", "Alex /spawn", "Steve /spy commandlist Alex", "Steve /spy commandlist Alex two");
		assertTrue(out.contains("[iSpy] Connected to MySQL database!\n"), out);
		assertTrue(out.contains("[to Steve] [iSpy] Alex executed command: \n[to Steve] /spawn\n"), out);
		String time = " at \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d+\n";
		assertTrue(Pattern.compile("\\[to Steve\\] \\[iSpy\\] Command list for Alex:\n\\[to Steve\\] \"/home\"" + time + "\\[to Steve\\] \"/spawn\"" + time
				+ "\\[to Steve\\] \\[iSpy\\] Command list for Alex:\n\\[to Steve\\] \\[iSpy\\] Usage: ").matcher(out).find(), out);
		// Console.run resets the connection only before a start, so this sees the connection as
		// the stop left it.
		assertTrue(SpySQL.conn.isClosed());
	}

	@Test
	void pagesShowEachCommandOnce() throws Exception {
		configure("ispy_pass");
		List<String> lines = new ArrayList<String>(List.of(OP_ADMIN));
		List<String> all = new ArrayList<String>();
		for (int i = 1; i <= 20; i++) {
			lines.add("Alex /c" + i);
			all.add(String.valueOf(i));
		}
		lines.addAll(List.of("Steve /spy commandlist Alex 1", "Steve /spy commandlist Alex 2", "Steve /spy commandlist Alex 3"));
		String out = Console.run(lines.toArray(new String[0]));

		List<String> shown = new ArrayList<String>();
		Matcher row = Pattern.compile("\"/c(\\d+)\" at").matcher(out);
		while (row.find()) {
			shown.add(row.group(1));
		}
		// Every number from 1 to 20 turns up exactly once and in order across the three pages, so
		// the pages neither overlap nor skip.
		assertEquals(all, shown);
		assertTrue(out.contains("[to Steve] Use /spy commandlist Alex 2 to view more!\n") && out.contains("Use /spy commandlist Alex 3 to view more!"), out);
	}

	@Test
	void aFailedStoreWarnsTheOnlineAdminsAndClosesTheConnection() throws Exception {
		configure("ispy_pass");
		// With no admins listed, the connection closes all the same.
		Console.run("join Alex", "Alex /say " + "x".repeat(100), "Alex /spawn");
		String out = Console.run("join Steve", "op Steve", "Steve /spy add Notch", "Steve /spy add Steve", "join Alex", "Alex /say " + "x".repeat(100),
				"Alex /home");
		// Notch is an admin who never joins, so only Steve gets the warning, and the relay of
		// /home still follows it.
		assertTrue(out.contains("[to Steve] [iSpy] Error connecting to MySQL database. Closing connection...\n"
				+ "[to Steve] [iSpy] Alex executed command: \n[to Steve] /home\n"), out);

		// Nothing was stored after the connection closed.
		out = Console.run("join Steve", "op Steve", "Steve /spy commandlist Alex");
		assertTrue(out.contains("[to Steve] [iSpy] Command list for Alex:\n[iSpy] Shutting down..."), out);
	}

	@Test
	void aWrongPasswordLeavesThePluginWithoutDatabase() throws Exception {
		configure("wrong");
		String out = Console.run("join Steve", "op Steve", "Steve /spy commandlist Alex");
		assertTrue(out.contains("[Error] [iSpy] MySQL server inaccessible! Check your server and the config file!\n"), out);
		// The failed connection is reported, yet loading goes on, and commandlist then refuses.
		assertTrue(out.contains("[iSpy] Successfully loaded!\n[to Steve] [iSpy] Please set up your MySQL database before running this command!\n"), out);
	}
}
