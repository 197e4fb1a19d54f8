/*
 * Manages one shared MySQL connection and a table per player, named by the player's UUID, holding
 * an auto-increment ID, the command text and a timestamp. Constructing it tries to connect with
 * the values SpyConfig has already loaded, so SpyConfig must be built first. The write methods
 * report failure as true. getCommandList returns an open result set whose statement the caller
 * must close.
 */
package me.eltaria.ispy;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class SpySQL {

	/**
	 * Static and shared with SpyListener, SpyCommand and iSpy. It stays null if no connection was
	 * made, and it can be closed while still non-null.
	 */
	public static Connection conn;

	public SpySQL() throws SQLException, IOException {
		if (getConnection() != null) {
			System.out.println("[iSpy] Connected to MySQL database!");
		} else {
			System.out.println("[iSpy] MySQL not configured or configured incorrectly, skipping...");
		}
	}

	public Connection getConnection() {
		try {
			// A config that still holds the template placeholder skips the connection attempt
			// entirely.
			if (SpyConfig.checkDefault(new File("plugins/iSpy/iSpy.conf"))) {
				return null;
			}

			Properties props = new Properties();

			props.put("user", SpyConfig.username);
			props.put("password", SpyConfig.password);

			// Host and port are fixed at localhost:3306; only the database name comes from the
			// config.
			conn = DriverManager.getConnection("jdbc:mysql://localhost:3306/" + SpyConfig.db + "?useSSL=false", props);
			return conn;
		} catch (IOException e) {
			System.out.println("[Error] [iSpy] Config file inaccessible!");
			return null;
		} catch (SQLException e) {
			System.out.println("[Error] [iSpy] MySQL server inaccessible! Check your server and the config file!");
			return null;
		}
	}

	public static boolean addCommand(Player player, String command) {

		// The UUID is backquoted into the table name because JDBC cannot bind identifiers as
		// parameters. The command text is bound.
		try (PreparedStatement stmt = conn.prepareStatement("INSERT INTO `" + player.getUniqueId().toString() + "` (Command)\n" + "VALUES (?);")) {
			stmt.setString(1, command);
			return stmt.execute();
		} catch (SQLException e) {
			System.out.println("[Error] [iSpy] Unable to add command to MySQL table!");
			// True sends the caller into its error branch, the same meaning as a true result from
			// addUser.
			return true;
		}
	}

	public static boolean addUser(Player player) {
		try (PreparedStatement stmt = conn.prepareStatement("CREATE TABLE IF NOT EXISTS `" + player.getUniqueId().toString() + "` (\n" +
					" `ID` INT NOT NULL AUTO_INCREMENT,\n" + " `Command` VARCHAR(100) NOT NULL,\n" + " `Time` TIMESTAMP NOT NULL,  "
					+ "PRIMARY KEY (`ID`));")) {
			return stmt.execute();
		} catch (SQLException e) {
			System.out.println("[Error] [iSpy] Unable to add user to MySQL table!");
			return true;
		}
	}

	public static ResultSet getCommandList(OfflinePlayer player) {
		try {
			// The statement is left open because closing it would also close the returned result
			// set.
			PreparedStatement stmt = conn.prepareStatement("SELECT * FROM `" + player.getUniqueId().toString() + "`;");
			return stmt.executeQuery();
		} catch (SQLException e) {
			System.out.println("[Error] [iSpy] Unable to add command to MySQL table!");
			return null;
		}
	}

	public static void closeConnection(Connection conn) throws SQLException {
		conn.close();
	}
}
