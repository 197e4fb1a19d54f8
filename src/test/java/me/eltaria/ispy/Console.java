package me.eltaria.ispy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.ConsoleServer;

/**
 * Starts the plug-in through the console server in the tests' working folder, as a server start does.
 */
final class Console {

	/**
	 * Relative, so it lies under the tests' working folder and goes when clear deletes plugins/.
	 */
	static final File CONFIG = new File("plugins/iSpy/iSpy.conf");

	/** Empties the working folder, so that the next start is a first start. */
	static void clear() {
		delete(new File("plugins"));
	}

	/**
	 * Depth first, because File.delete fails on a folder that still holds files; a missing file
	 * gives no children and is skipped.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** Fills in the database lines of iSpy.conf, as a user does. */
	static void fillIn(String db, String user, String password) throws IOException {
		Path path = CONFIG.toPath();
		// Replaces every placeholder; a second call finds none and changes nothing.
		Files.writeString(path, Files.readString(path).replace("[Your database here]", db).replace("[Your username here]", user)
				.replace("[Your password here]", password));
	}

	/** Types these lines into a new console server and returns what it printed, without chat colour codes. */
	static String run(String... lines) throws Exception {
		// A server start loads the plug-in's classes anew, so their static state starts empty.
		SpyConfig.admins.clear();
		SpyConfig.db = SpyConfig.username = SpyConfig.password = null;
		SpySQL.conn = null;

		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The trailing newline lets the last line be read; the end of input then stops the server
		// like "stop".
		System.setIn(new ByteArrayInputStream((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8)));
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			ConsoleServer.main(new String[0]);
		} finally {
			// Restored in finally, so a failing start leaves no later test reading this input or
			// printing into it.
			System.setIn(in);
			System.setOut(out);
		}
		// A section sign and the one character after it form a colour code, as ChatColor prints
		// them.
		return printed.toString(StandardCharsets.UTF_8).replaceAll("\u00A7.", "");
	}
}
