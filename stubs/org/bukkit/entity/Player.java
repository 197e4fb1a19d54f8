// Stand-in for the Bukkit API's Player: an online player, who can type commands and get messages.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends OfflinePlayer, CommandSender {
}
