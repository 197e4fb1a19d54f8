// Stand-in for the Bukkit API's Bukkit class (the Minecraft server is the host): static access to the running server.
package org.bukkit;

import org.bukkit.entity.Player;

public final class Bukkit {

	static Server server;

	public static Server getServer() {
		return server;
	}

	public static OfflinePlayer getOfflinePlayer(String name) {
		return server.getOfflinePlayer(name);
	}

	public static Player getPlayer(String name) {
		return server.getPlayer(name);
	}
}
