// Stand-in for the Bukkit API's Server: the online players, the operators, the plug-in's commands and its PluginManager.
package org.bukkit;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public class Server {

	final Map<String, Player> players = new HashMap<String, Player>();
	final Set<String> ops = new HashSet<String>();
	final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
	private final PluginManager pluginManager = new PluginManager();

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/**
	 * This stub does an exact, case-sensitive lookup, unlike Bukkit, whose getPlayer also matches
	 * the start of a name.
	 */
	public Player getPlayer(String name) {
		return players.get(name);
	}

	public OfflinePlayer getOfflinePlayer(String name) {
		Player player = players.get(name);
		return player != null ? player : new ConsoleServer.ConsolePlayer(name);
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.get(name);
	}
}
