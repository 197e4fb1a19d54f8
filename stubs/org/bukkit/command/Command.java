// Stand-in for the Bukkit API's Command: the command that an executor is handed.
package org.bukkit.command;

public class Command {
}
