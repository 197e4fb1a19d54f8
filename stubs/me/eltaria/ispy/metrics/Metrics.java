// Stand-in for iSpy's usage-statistics class, which reported to a statistics service that can't be reached here: does nothing.
package me.eltaria.ispy.metrics;

import org.bukkit.plugin.java.JavaPlugin;

public class Metrics {

	public Metrics(JavaPlugin plugin) {
	}
}
