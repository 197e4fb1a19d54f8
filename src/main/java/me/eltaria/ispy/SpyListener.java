/*
 * Intercepts every player command before it runs, reports it to online admins, and logs it to
 * MySQL when a connection is open. Commands from players whose names are in SpyConfig.admins are
 * ignored. With a working database, the player's table is created if needed and the command is
 * inserted. If either step fails, the admins are warned and the shared connection is closed; later
 * commands then fall back to chat-only alerts because conn.isClosed() is true.
 */
package me.eltaria.ispy;

import java.sql.SQLException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class SpyListener implements Listener {

	@SuppressWarnings("deprecation")
	@EventHandler
	public void onCommand(PlayerCommandPreprocessEvent event) {
		String message = event.getMessage();
		Player player = event.getPlayer();

		try {

			// Admin membership here is an exact name match against the config list, unlike the
			// UUID comparison in SpyCommand.
			if (!SpyConfig.admins.contains(player.getName())) {

				if (SpySQL.conn == null || SpySQL.conn.isClosed()) {
					for (String admin : SpyConfig.admins) {
						// isOnline is checked first because getPlayer by name finds only online
						// players.
						if (!admin.equals(player.getName()) && Bukkit.getOfflinePlayer(admin).isOnline()) {
							Bukkit.getPlayer(admin).sendMessage(ChatColor.RED + "[iSpy] " + ChatColor.BLUE + player.getName() + " executed command: ");
							Bukkit.getPlayer(admin).sendMessage(ChatColor.BLUE + message);
						}
					}
				} else {
					// Both SpySQL calls return false on success, since execute() yields false for
					// statements without a result set. They return true when they caught an
					// SQLException.
					if (!SpySQL.addUser(player)) {
						if (!SpySQL.addCommand(player, message)) {
							for (String admin : SpyConfig.admins) {
								if (!admin.equals(player.getName()) && Bukkit.getOfflinePlayer(admin).isOnline()) {
									Bukkit.getPlayer(admin).sendMessage(ChatColor.RED + "[iSpy] " + ChatColor.BLUE + player.getName() + " executed command: ");
									Bukkit.getPlayer(admin).sendMessage(ChatColor.BLUE + message);
								}
							}
						} else {
							for (String admin : SpyConfig.admins) {
								if (!admin.equals(player.getName()) && Bukkit.getOfflinePlayer(admin).isOnline()) {
									Bukkit.getPlayer(admin)
											.sendMessage(ChatColor.RED + "[iSpy]" + ChatColor.DARK_RED + " Error connecting to MySQL database. Closing connection...");
								}
							}
							SpySQL.closeConnection(SpySQL.conn);
						}
					} else {
						for (String admin : SpyConfig.admins) {
							if (!admin.equals(player.getName()) && Bukkit.getOfflinePlayer(admin).isOnline()) {
								Bukkit.getPlayer(admin)
										.sendMessage(ChatColor.RED + "[iSpy]" + ChatColor.DARK_RED + " Error connecting to MySQL database. Closing connection...");
							}
						}
						SpySQL.closeConnection(SpySQL.conn);
					}
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

}
