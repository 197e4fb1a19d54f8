/*
 * Checks a first start in an empty folder: the eight-line config template, the skipped database
 * setup, the /spy command and the stop message. A second start then checks that the command
 * listener relays a player's commands to an admin.
 */
package me.eltaria.ispy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class StartTest {

	@Test
	void firstStartWritesTheTemplateRegistersSpyAndTheListenerAndStopDisables() throws Exception {
		Console.clear();
		String out = Console.run("join Steve", "op Steve", "Steve /spy", "stop");

		List<String> config = Files.readAllLines(Console.CONFIG.toPath());
		assertEquals(8, config.size());
		assertEquals("db: [Your database here]", config.get(2));
		assertEquals("admins:", config.get(7));
		assertTrue(out.contains("[iSpy] MySQL not configured or configured incorrectly, skipping...\n"), out);
		assertNull(SpySQL.conn);
		assertTrue(out.contains("[iSpy] Successfully loaded!\n[to Steve] [iSpy] Usage: /spy [add | remove | adminlist | commandlist | help]\n"), out);
		assertTrue(out.endsWith("[iSpy] Shutting down...\n"), out);

		// The listener is registered: an admin gets a player's commands.
		out = Console.run("join Steve", "op Steve", "join Alex", "Steve /spy add Steve", "Alex /spy");
		// The relay comes before the refusal, since the console server hands the event to
		// listeners before running the command.
		assertTrue(out.contains("[to Steve] [iSpy] Alex executed command: \n[to Steve] /spy\n[to Alex] You must be an OP to use iSpy commands!\n"), out);
	}
}
