/*
 * Plugin entry point: on enable it starts metrics, routes /spy to SpyCommand, loads the config,
 * tries the database and registers the command listener. On disable it closes any open database
 * connection. SpyConfig is built before SpySQL because the connection reads the loaded config
 * values.
 */
package me.eltaria.ispy;

import java.sql.SQLException;

import me.eltaria.ispy.metrics.Metrics;

import org.bukkit.plugin.java.JavaPlugin;

public class iSpy extends JavaPlugin {

	@Override
	public void onEnable() {
		new Metrics(this);

		getCommand("spy").setExecutor(new SpyCommand());

		// A failure in config or database setup is printed and startup continues, so the listener
		// is still registered.
		try {
			new SpyConfig();
			new SpySQL();
		} catch (Exception e) {
			e.printStackTrace();
		}

		getServer().getPluginManager().registerEvents(new SpyListener(), this);

		System.out.println("[iSpy] Successfully loaded!");
	}

	public void onLoad() {
		System.out.println("[iSpy] Starting up...");
	}

	@Override
	public void onDisable() {
		System.out.println("[iSpy] Shutting down...");

		try {
			if (SpySQL.conn != null) {
				SpySQL.closeConnection(SpySQL.conn);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


}
