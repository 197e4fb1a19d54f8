/*
 * Stand-in for the Minecraft server that hosts the plug-in, run from its console: the start of the program here.
 * It makes plugins/, reads plugin.yml from the class path, creates the main class, calls onLoad and onEnable,
 * then reads lines: "join NAME", "op NAME", "NAME /command args..." and "stop" (or the end of input).
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class ConsoleServer {

	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception {
		new File("plugins").mkdir();
		Map<String, Object> description;
		try (InputStream in = ConsoleServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		Server server = new Server();
		Bukkit.server = server;
		for (String name : ((Map<String, Object>) description.get("commands")).keySet()) {
			server.commands.put(name, new PluginCommand());
		}
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.onLoad();
		plugin.onEnable();

		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = console.readLine()) != null && !line.trim().equals("stop")) {
			String[] words = line.trim().split(" ", 2);
			if (words.length < 2) {
				System.out.println("[Server] Unknown line: " + line);
			} else if (words[0].equals("join")) {
				server.players.put(words[1], new ConsolePlayer(words[1]));
			} else if (words[0].equals("op")) {
				server.ops.add(words[1]);
			} else if (server.players.containsKey(words[0]) && words[1].startsWith("/")) {
				Player player = server.players.get(words[0]);
				try {
					server.getPluginManager().callEvent(new PlayerCommandPreprocessEvent(player, words[1]));
					String[] typed = words[1].substring(1).split(" ");
					PluginCommand command = server.commands.get(typed[0]);
					if (command != null) {
						// The result is ignored, while Bukkit shows the plugin.yml usage when
						// onCommand returns false; without setExecutor this throws and is printed,
						// while Bukkit runs the plug-in itself.
						command.getExecutor().onCommand(player, command, typed[0], Arrays.copyOfRange(typed, 1, typed.length));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				System.out.println("[Server] Unknown line or player not online: " + line);
			}
		}
		plugin.onDisable();
	}

	/** A player of an offline-mode server: the id comes from the name alone. */
	static class ConsolePlayer implements Player {

		private final String name;

		ConsolePlayer(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public UUID getUniqueId() {
			return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		}

		public boolean isOnline() {
			return Bukkit.server.players.containsKey(name);
		}

		public boolean isOp() {
			return Bukkit.server.ops.contains(name);
		}

		public void sendMessage(String message) {
			System.out.println("[to " + name + "] " + message);
		}
	}
}
