/** Stand-in for Bukkit's reader of plugin.yml. */
package org.bukkit.plugin;

import java.io.*;

import org.bukkit.configuration.file.YamlConfiguration;

public class PluginDescriptionFile extends YamlConfiguration {
	/**
	 * No key is checked, where Bukkit rejects a plugin.yml that lacks name or main.
	 */
	public PluginDescriptionFile(InputStream in) throws IOException {
		super(in, null);
	}

	public String getName() {
		return (String) get("name");
	}
}
