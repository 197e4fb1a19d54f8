/*
 * Handles the /spy command for operators: adding or removing admin names in the config file,
 * listing admins, and paging through a player's logged commands from MySQL. The add and remove
 * paths edit the file on disk, then reread it past its header into the shared SpyConfig.admins
 * list, which SpyListener checks on every command. The commandlist path needs SpySQL.conn to have
 * been opened at startup, and it reads the player's table through SpySQL.getCommandList. Senders
 * that are not players get no reply, and non-operators get a refusal.
 */
package me.eltaria.ispy;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SpyCommand implements CommandExecutor {

	/**
	 * Returns false, after a message, for missing arguments and for rejected add or remove input.
	 * Every other path returns true, including non-player senders, caught IO or SQL errors, and
	 * unknown subcommands.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (sender instanceof Player) {
			if (sender.isOp()) {
				if (args.length < 1) {
					getUsage(sender);
					return false;
				} else if (args[0].equalsIgnoreCase("add")) {
					if (args.length < 2) {
						getUsage(sender);
						return false;
					} else {
						OfflinePlayer newAdmin = Bukkit.getOfflinePlayer(args[1]);
						if (newAdmin == null) {
							sender.sendMessage(ChatColor.RED + "[iSpy]" + ChatColor.DARK_RED + " Player not found");
							return false;
						}

						// Stored names and args[1] are compared by their resolved UUIDs rather
						// than as strings.
						for (String admin : SpyConfig.admins) {
							if (Bukkit.getOfflinePlayer(admin).getUniqueId().equals(newAdmin.getUniqueId())) {
								sender.sendMessage(ChatColor.RED + "[iSpy]" + ChatColor.DARK_RED + " Player already is an admin!");
								return false;
							}
						}

						File config = new File("plugins/iSpy/iSpy.conf");

						try {
							FileWriter fw = new FileWriter(config, true);
							BufferedWriter bw = new BufferedWriter(fw);
							// The leading newline keeps the new name on its own line even when the
							// file has no trailing newline.
							bw.append("\n").append(newAdmin.getName());
							bw.close();
							fw.close();

							FileReader fr = new FileReader(config);
							BufferedReader br = new BufferedReader(fr);
							// skip the header lines that precede the admin list
							br.readLine();
							br.readLine();
							br.readLine();
							br.readLine();
							br.readLine();
							br.readLine();
							br.readLine();
							br.readLine();

							// After the eight lines writeConfig produces, every remaining line is
							// an admin name. The list is cleared first so that loadAdmins rebuilds
							// it instead of adding to it.
							SpyConfig.admins.clear();
							SpyConfig.loadAdmins(br);

							br.close();
							fr.close();

							sender.sendMessage(ChatColor.RED + "[iSpy]" + ChatColor.AQUA + " Admin " + newAdmin.getName() + " added!");

						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} else if (args[0].equalsIgnoreCase("remove")) {
					if (args.length < 2) {
						getUsage(sender);
						return false;
					} else {
						OfflinePlayer oldAdmin = Bukkit.getOfflinePlayer(args[1]);
						if (oldAdmin == null) {
							sender.sendMessage(ChatColor.RED + "[iSpy]" + ChatColor.DARK_RED + " Player not found");
							return false;
						}
						boolean found = false;
						// The loop keeps scanning after a match. found only records whether any
						// stored name resolves to the same UUID.
						for (String admin : SpyConfig.admins) {
							if (Bukkit.getOfflinePlayer(admin).getUniqueId().equals(oldAdmin.getUniqueId())) {
								found = true;
							}
						}
						if (!found) {
							sender.sendMessage(ChatColor.RED + "[iSpy]" + ChatColor.DARK_RED + " Player is not an admin");
							return false;
						}

						File config = new File("plugins/iSpy/iSpy.conf");
						File configTemp = new File("plugins/iSpy/iSpy.tmp");

						try {
							FileReader fr = new FileReader(config);
							BufferedReader br = new BufferedReader(fr);

							String line;
							StringBuilder allLines = new StringBuilder();

							// The whole file, header included, is buffered, and each kept line
							// ends in a newline. Lines are matched case-sensitively against the
							// name Bukkit resolved for args[1].
							while ((line = br.readLine()) != null) {
								// Drops only the line that is the name.
								if (!line.equals(oldAdmin.getName())) {
									allLines.append(line).append("\n");
								}
							}

							br.close();
							fr.close();

							FileWriter fw = new FileWriter(configTemp);
							fw.write(allLines.toString());
							fw.flush();
							fw.close();

							// The original is deleted before the temporary copy is renamed onto
							// its path. If either step fails, the IOException is printed and the
							// in-memory admin list stays as it was, because it is cleared only
							// afterwards.
							if (!config.delete()) {
								throw new IOException("Could not delete config!");
							}
							if (!configTemp.renameTo(config)) {
								throw new IOException("Could not rename temporary config!");
							}
							
							fr = new FileReader(config);
							br = new BufferedReader(fr);
							// skip the header lines that precede the admin list
							br.readLine();
							br.readLine();
							br.readLine();
							br.readLine();
							br.readLine();
							br.readLine();
							br.readLine();
							br.readLine();

							// Rereading the rewritten file past the same eight header lines makes
							// the in-memory list match what is on disk.
							SpyConfig.admins.clear();
							SpyConfig.loadAdmins(br);

							br.close();
							fr.close();

							sender.sendMessage(ChatColor.RED + "[iSpy]" + ChatColor.AQUA + " Admin " + oldAdmin.getName() + " removed!");
						} catch (IOException e) {
							e.printStackTrace();
						}


					}
				} else if (args[0].equalsIgnoreCase("adminlist")) {
					sender.sendMessage(ChatColor.RED + "[iSpy]" + ChatColor.AQUA + " List of admins:");

					for (int i = 0; i < SpyConfig.admins.size(); i++) {
						sender.sendMessage(ChatColor.AQUA + SpyConfig.admins.get(i));
					}
				} else if (args[0].equalsIgnoreCase("commandlist")) {
					if (args.length < 2) {
						getUsage(sender);
						return false;
					} else {
						OfflinePlayer player = Bukkit.getOfflinePlayer(args[1]);
						try {
							// conn is set only when SpySQL connected at startup. A connection that
							// SpyListener closed later is still non-null; it makes getCommandList
							// fail and return null, which leads to the error message below.
							if (SpySQL.conn != null) {
								ResultSet rs = SpySQL.getCommandList(player);
								if (rs != null) {
									sender.sendMessage(ChatColor.RED + "[iSpy]" + ChatColor.AQUA + " Command list for " + player.getName() + ":");

									// With a page argument, (page-1)*8 rows are skipped before
									// printing, so page 1 starts at row 1.
									if (args.length == 3) {
										int i = 1;
										try {
											int page = Integer.parseInt(args[2]);

											// Each skip calls next() without checking the result.
											// A page past the end therefore leaves the cursor
											// exhausted and prints only the header.
											for (int j = 0; j < (page-1)*8; j++) {
												rs.next();
											}

											// i is 2 for the first row shown, so eight rows print
											// (i from 2 to 9). At i equal to 10, the ninth row
											// prints only if it is the last one; otherwise the
											// next-page hint appears, and later rows are read but
											// not shown. Example: page 2 with 20 rows skips rows 1
											// to 8, prints rows 9 to 16, and row 17 triggers the
											// hint for page 3.
											while (rs.next()){
												i++;
												String commandString = rs.getString("Command");
												Timestamp timestamp = rs.getTimestamp("Time");
												if (i <= 9) {
													sender.sendMessage(ChatColor.AQUA + "\"" + commandString + "\" at " + timestamp.toString());
												} else if (i == 10) {
													if (rs.next()) {
														sender.sendMessage(ChatColor.RED + "Use /" + label + " " + args[0] + " " + args[1] + " " + (page+1) + " to view more!");
													} else {
														sender.sendMessage(ChatColor.AQUA + "\"" + commandString + "\" at " + timestamp.toString());
													}

												}
											}
										} catch (NumberFormatException e) {
											// A page value that is not a number fails before any
											// row is read, so only the header and the usage line
											// appear.
											getUsage(sender);
										}
									} else {
										// Without a page argument the same eight-row rule applies
										// from the first row, and the hint points to page 2.
										int i = 1;
										while (rs.next()) {
											i++;
											String commandString = rs.getString("Command");
											Timestamp timestamp = rs.getTimestamp("Time");
											if (i <= 9) {
												sender.sendMessage(ChatColor.AQUA + "\"" + commandString + "\" at " + timestamp.toString());
											} else if (i == 10) {
												if (rs.next()) {
													sender.sendMessage(ChatColor.RED + "Use /" + label + " " + args[0] + " " + args[1] + " 2 to view more!");
												} else {
													sender.sendMessage(ChatColor.AQUA + "\"" + commandString + "\" at " + timestamp.toString());
												}

											}
										}
									}
									// Closing the statement also closes the result set.
									rs.getStatement().close();
								} else {
									sender.sendMessage(ChatColor.RED + "[iSpy]" + ChatColor.DARK_RED + "Unable to access command list!");
								}
							} else {
								sender.sendMessage(
										ChatColor.RED + "[iSpy]" + ChatColor.DARK_RED + " Please set up your MySQL database before running this command!");
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				} else if (args[0].equalsIgnoreCase("help") || args[0].equalsIgnoreCase("h")) {
					sender.sendMessage(ChatColor.RED + "[iSpy]" + ChatColor.AQUA + "Help/Detailed usage:");
					sender.sendMessage(ChatColor.AQUA + "'/spy add [username]' adds an admin to the config, enabling command alerts for him/her.");
					sender.sendMessage(ChatColor.AQUA + "'/spy remove [username]' removes an admin from the config, disabling command alerts for him/her.");
					sender.sendMessage(ChatColor.AQUA + "'/spy adminlist' lists the active admins.");
					sender.sendMessage(ChatColor.AQUA + "'/spy commandlist [username] [page]' shows all commands sent by a user. REQUIRES MYSQL DATABSE!");
					sender.sendMessage(ChatColor.AQUA + "'/spy help' shows this message.");
					sender.sendMessage(ChatColor.RED + "Report any bugs you find on the Spigot page!");
				} else {
					getUsage(sender);
				}
			} else {
				sender.sendMessage(ChatColor.DARK_RED + "You must be an OP to use iSpy commands!");
			}
		}
		return true;
	}

	/**
	 * Sends the one-line subcommand summary. The help subcommand gives the longer form.
	 */
	public void getUsage(CommandSender sender) {
		sender.sendMessage(ChatColor.RED + "[iSpy]" + ChatColor.AQUA + " Usage: /spy [add | remove | adminlist | commandlist | help]");
	}
}
