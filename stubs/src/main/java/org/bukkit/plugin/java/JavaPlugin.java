/** Stand-in for Bukkit's JavaPlugin: its name and config are there while the server builds it. */
package org.bukkit.plugin.java;

import java.io.*;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.*;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPlugin {
	final Server server = Bukkit.getServer();
	final PluginDescriptionFile description = server.description;
	final File configFile = new File(server.folder, "plugins/" + description.getName() + "/config.yml");
	YamlConfiguration config;

	/** The data folder's config.yml over the jar's config.yml as defaults. */
	public YamlConfiguration getConfig() {
		if (config == null) {
			try {
				config = new YamlConfiguration(configFile.exists() ? new FileInputStream(configFile) : null,
						new YamlConfiguration(getClass().getClassLoader().getResourceAsStream("config.yml"), null));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return config;
	}

	public void saveConfig() {
		getConfig().save(configFile);
	}

	/**
	 * Gives the server's logger, so lines get none of the plug-in name prefix that Bukkit's
	 * plug-in logger adds.
	 */
	public Logger getLogger() {
		return server.getLogger();
	}

	public Server getServer() {
		return server;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
