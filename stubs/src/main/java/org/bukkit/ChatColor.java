/** Stand-in for Bukkit's chat colours. */
package org.bukkit;

public class ChatColor {
	public static String translateAlternateColorCodes(char code, String text) {
		return text.replace(String.valueOf(code), "\u00a7");
	}
}
