/*
 * Reads or creates the plugin's config file and keeps its values in static fields that the other
 * classes read directly. Constructing it loads an existing file; if the file or its folder is
 * missing, it writes a template with placeholder database values and an empty admin list. Admin
 * names are the non-blank lines after the "admins:" line. SpyCommand rewrites the file and reuses
 * loadAdmins to refresh the list.
 */
package me.eltaria.ispy;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SpyConfig {

	public static String db;
	public static String username;
	public static String password;
	/**
	 * Filled by loadAdmins, which adds without removing duplicates. SpyCommand clears the list
	 * before each reload.
	 */
	public static List<String> admins = new ArrayList<String>();

	public SpyConfig() throws IOException {
		File config_dir = new File("plugins/iSpy");
		File config = new File("plugins/iSpy/iSpy.conf");

		if (config_dir.exists() && config.exists()) {
			loadConfig(config);
		} else {
			System.out.println("[iSpy] Config file missing! Creating...");
			// An existing folder is reused, or a new one is created. The template is written only
			// when the file itself is newly created.
			if ((config_dir.isDirectory() || config_dir.mkdir()) && config.createNewFile()) {
				writeConfig(config);
				System.out.println("[iSpy] Config file created and written!");
			}
		}
	}

	public void writeConfig(File config) throws IOException {

		// The template has eight lines ending with "admins:", which is the count SpyCommand skips.
		// Its third line holds the placeholder that checkDefault tests for.
		String out = "//iSpy Configuration. Created by SampleDev\n" + "//Database details.\n" + "db: [Your database here]\n" + "user: [Your username here]\n"
				+ "pass: [Your password here]\n" + "\n" + "//Admin details. USE IN-GAME COMMANDS TO EDIT!\n" + "admins:\n";

		FileWriter fw = new FileWriter(config);
		BufferedWriter bw = new BufferedWriter(fw);
		bw.write(out);
		bw.close();
		fw.close();
	}

	public void loadConfig(File config) throws IOException {
		System.out.println("[iSpy] Loading config...");
		FileReader fr = new FileReader(config);
		BufferedReader br = new BufferedReader(fr);

		String line;

		while ((line = br.readLine()) != null) {
			if (line.contains("db: ")) {
				// Each value is the text after a fixed prefix length, which assumes the key starts
				// the line: "db: shop" gives "shop".
				db = line.substring(4);
			} else if (line.contains("user: ")) {
				username = line.substring(6);
			} else if (line.contains("pass: ")) {
				password = line.substring(6);
			} else if (line.contains("admins:")) {
				// loadAdmins consumes the rest of the reader, so the outer loop ends right after
				// this call. Any line below "admins:" is therefore taken as a name.
				loadAdmins(br);
			}
		}

		br.close();
		fr.close();

		System.out.println("[iSpy] Config loaded!");
	}

	public static boolean checkDefault(File config) throws IOException {
		FileReader fr = new FileReader(config);
		BufferedReader br = new BufferedReader(fr);

		br.readLine();
		br.readLine();

		String check = br.readLine();

		br.close();
		fr.close();

		// Only the third line is examined. True means the db entry still holds the template
		// placeholder.
		return check.contains("[Your ");
	}

	public static void loadAdmins(BufferedReader br) throws IOException {

		String line;

		while ((line = br.readLine()) != null) {
			// Blank lines, such as the one before an appended name, are no admins.
			if (!line.trim().isEmpty()) {
				admins.add(line.replaceAll("\n", ""));
			}

		}
	}
}
