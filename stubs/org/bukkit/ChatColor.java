// Stand-in for the Bukkit API's ChatColor: each colour prints as its chat colour code.
package org.bukkit;

public enum ChatColor {
	/**
	 * Bukkit has more colours.
	 */
	AQUA('b'), BLUE('9'), DARK_RED('4'), RED('c');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}
}
