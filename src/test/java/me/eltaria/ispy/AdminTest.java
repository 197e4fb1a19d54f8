/*
 * Drives the /spy admin commands through Console.run and checks the printed replies, iSpy.conf and
 * the settings read back on a later start. Each test begins with an empty plugins folder, so its
 * first run writes the config template and later runs in the same test see the admins stored
 * before.
 */
package me.eltaria.ispy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AdminTest {

	/**
	 * Ends inside Steve's first /spy line, so the first argument passed with it to Console.run
	 * completes that command, as "add Ale" or "help" does.
	 */
	private static final String OP = "join Steve\nop Steve\nSteve /spy ";

	@BeforeEach
	void emptyFolder() {
		Console.clear();
	}

	@Test
	void addRemoveAndAdminlistKeepTheFileAndTheListInStep() throws Exception {
		String out = Console.run(OP + "add Ale", "Steve /spy add Alex", "Steve /spy add Alex2", "Steve /spy add Alex", "Steve /spy add",
				"Steve /spy remove Ale", "Steve /spy remove Ale", "Steve /spy adminlist");
		// Expected trace: the repeated add of Alex and the second remove of Ale change nothing,
		// the bare add prints the usage, and adminlist shows Alex and Alex2 in the order they were
		// added.
		assertTrue(out.contains("[to Steve] [iSpy] Admin Ale added!\n[to Steve] [iSpy] Admin Alex added!\n[to Steve] [iSpy] Admin Alex2 added!\n"
				+ "[to Steve] [iSpy] Player already is an admin!\n[to Steve] [iSpy] Usage: /spy [add | remove | adminlist | commandlist | help]\n"
				+ "[to Steve] [iSpy] Admin Ale removed!\n[to Steve] [iSpy] Player is not an admin\n"
				+ "[to Steve] [iSpy] List of admins:\n[to Steve] Alex\n[to Steve] Alex2\n[iSpy] Shutting down..."), out);

		// Removing a name that the header holds drops no header line.
		Console.run(OP + "add Dev", "Steve /spy remove Dev");
		List<String> config = Files.readAllLines(Console.CONFIG.toPath());
		assertEquals("//iSpy Configuration. Created by SampleDev", config.get(0));
		assertEquals("admins:", config.get(7));

		// The next start reads the settings and the admins back.
		Console.fillIn("spydb", "spyuser", "secret");
		// Console.run clears SpyConfig's static fields before the start, so the values checked
		// below can only come from iSpy.conf.
		Console.run("stop");
		assertEquals("spydb", SpyConfig.db);
		assertEquals("spyuser", SpyConfig.username);
		assertEquals("secret", SpyConfig.password);
		assertEquals(List.of("Alex", "Alex2"), SpyConfig.admins);
	}

	@Test
	void helpUsageAndOperatorsOnly() throws Exception {
		String out = Console.run(OP + "help", "Steve /spy", "Steve /spy what", "join Alex", "Alex /spy help");
		assertTrue(out.contains("'/spy add [username]' adds an admin") && out.contains("'/spy remove [username]' removes an admin"), out);
		String usage = "[to Steve] [iSpy] Usage: /spy [add | remove | adminlist | commandlist | help]\n";
		// The bare /spy and the unknown "what" each print the usage, and Alex joined but was never
		// made an operator.
		assertTrue(out.contains(usage + usage + "[to Alex] You must be an OP to use iSpy commands!\n[iSpy] Shutting down..."), out);
	}

	@Test
	void aDeletedConfigIsWrittenAgain() throws Exception {
		Console.run("stop");
		Files.delete(Console.CONFIG.toPath());
		Console.run("stop");
		assertEquals(8, Files.readAllLines(Console.CONFIG.toPath()).size());
	}

	@Test
	void commandsOfPlayersWhoAreNoAdminsReachTheOnlineAdmins() throws Exception {
		// Notch is an admin who never joins, and Steve is an operator but no admin, so only Alex
		// should get Herobrine's command.
		String out = Console.run(OP + "add Alex", "Steve /spy add Notch", "join Alex", "join Herobrine", "Herobrine /home", "Alex /home");
		assertTrue(out.contains("[to Alex] [iSpy] Herobrine executed command: \n[to Alex] /home\n[iSpy] Shutting down..."), out);
		assertFalse(out.contains("[to Steve] [iSpy] Herobrine"), out);
		assertFalse(out.contains("Alex executed"), out);
	}
}
