// Stand-in for the Bukkit API's Command: prints as a player types it, e.g. "/spy".
package org.bukkit.command;

public class Command {

	private final String name;

	protected Command(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "/" + name;
	}
}
