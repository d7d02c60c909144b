/** Stand-in for the Minecraft server with Bukkit, and for Vault with an economy: see the README. */
package org.bukkit;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.*;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.*;

import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;

public class Server extends CommandSender implements Economy {
	public final File folder;
	final boolean vault;
	public final Map<String, Player> players = new HashMap<String, Player>();
	final Map<String, Double> balances = new HashMap<String, Double>();
	final Map<Runnable, long[]> tasks = new LinkedHashMap<Runnable, long[]>();
	long now;
	public PluginDescriptionFile description;
	public JavaPlugin plugin;
	/**
	 * Bukkit's console formats records itself; here each becomes "[LEVEL] text" with no time.
	 */
	final Logger logger = new Logger(null, null) {
		public void log(LogRecord record) {
			sendMessage("[" + record.getLevel() + "] " + record.getMessage());
		}
	};

	public Server(File folder, boolean vault) {
		super("console");
		this.folder = folder;
		this.vault = vault;
		Bukkit.server = this;
	}

	/** Builds the plug-in named by plugin.yml in jar, a jar or classes folder, and enables it. */
	public void load(File jar) throws Exception {
		ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
		description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).newInstance();
		// Bukkit calls onLoad before onEnable; this stub goes straight to onEnable.
		plugin.onEnable();
	}

	public Player join(String name, double balance, String... permissions) {
		balances.put(name, balance);
		players.put(name, new Player(name, permissions));
		return players.get(name);
	}

	public void command(CommandSender sender, String label, String... args) {
		if (plugin != null && description.get("commands." + label) != null) {
			plugin.onCommand(sender, new Command(label), label, args);
		} else {
			sender.sendMessage("Unknown command: " + label);
		}
	}

	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			now++;
			for (Map.Entry<Runnable, long[]> task : tasks.entrySet()) {
				if (task.getValue()[0] == now) {
					task.getValue()[0] += task.getValue()[1];
					task.getKey().run();
				}
			}
		}
	}

	public Logger getLogger() {
		return logger;
	}

	public Server getPluginManager() {
		return this;
	}

	public Server getServicesManager() {
		return this;
	}

	public Server getScheduler() {
		return this;
	}

	public Object getPlugin(String name) {
		return vault && name.equals("Vault") ? this : null;
	}

	/**
	 * Clears every task, not only the disabled plug-in's, and does it before onDisable, whereas
	 * Bukkit cancels a plug-in's tasks after onDisable.
	 */
	public void disablePlugin(JavaPlugin disabled) {
		plugin = null;
		tasks.clear();
		disabled.onDisable();
	}

	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return vault && service == Economy.class ? new RegisteredServiceProvider<T>(service.cast(this)) : null;
	}

	/** Runs task after delay ticks, at least one, then every period ticks. */
	public int scheduleSyncRepeatingTask(JavaPlugin owner, Runnable task, long delay, long period) {
		tasks.put(task, new long[] {now + Math.max(1, delay), period});
		// The id is the task count, so ids can repeat after a clear or for a re-added task; Bukkit
		// gives each task its own id.
		return tasks.size();
	}

	public double getBalance(String playerName) {
		return balances.getOrDefault(playerName, 0.0);
	}

	public EconomyResponse withdrawPlayer(String playerName, double amount) {
		boolean success = getBalance(playerName) >= amount;
		if (success) {
			balances.put(playerName, getBalance(playerName) - amount);
		}
		return new EconomyResponse(success);
	}

	/** The console: args are [--no-vault] and the plug-in's jar; reads lines until stop or the end. */
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), !args[0].equals("--no-vault"));
		server.load(new File(args[args.length - 1]));
		Scanner in = new Scanner(System.in);
		for (String line; in.hasNextLine() && !(line = in.nextLine().trim()).equals("stop");) {
			String[] words = line.split(" +");
			try {
				if (words[0].equals("join")) {
					server.join(words[1], Double.parseDouble(words[2]), Arrays.copyOfRange(words, 3, words.length));
				} else if (words[0].equals("fly") || words[0].equals("land")) {
					server.players.get(words[1]).setFlying(words[0].equals("fly"));
				} else if (words[0].equals("quit")) {
					server.players.remove(words[1]).online = false;
				} else if (words[0].equals("tick")) {
					server.tick(Integer.parseInt(words[1]));
				} else if (words[0].equals("bal")) {
					server.sendMessage(words[1] + " has " + server.getBalance(words[1]));
				} else {
					server.command(words[0].equals("console") ? server : server.players.get(words[0]), words[1], Arrays.copyOfRange(words, 2, words.length));
				}
			} catch (RuntimeException e) {
				server.sendMessage("Cannot do that: " + e);
			}
		}
		if (server.plugin != null) {
			server.disablePlugin(server.plugin);
		}
	}
}
