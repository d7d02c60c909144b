/*
 * Runs a pay-per-use flight meter on a Bukkit server, charging players through the Vault economy.
 * The flym command puts a player on a shared meter list and lets them fly once they hold a minimum
 * balance, or takes them off once they have landed. A repeating task started on enable goes
 * through that list every few ticks, withdrawing the configured fee and dropping players who are
 * offline or cannot pay. Fees, thresholds, the colour-code prefix and all chat messages come from
 * the plugin config, which is filled with defaults on first run or on request.
 */
package mn;

import java.util.ArrayList;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	
	/**
	 * Economy provider obtained through Vault's services manager; it stays null until setupEconomy
	 * succeeds, and every balance call below relies on it being set.
	 */
	public static Economy econ = null;
	/**
	 * Players currently on the meter; onCommand adds and removes them, the repeating task charges
	 * and prunes them, and onDisable revokes flight from each of them.
	 */
	ArrayList<Player> meterPlayers = new ArrayList<Player>();
	
	/**
	 * use gates the flym command; ls exempts a landed player from being charged while they are
	 * still on the meter.
	 */
	public Permission use = new Permission("flym.use");
	public Permission ls = new Permission("flym.landsave");
	
	public void onEnable() {
		Bukkit.getServer().getLogger().info("LOADING>>>");
		Bukkit.getServer().getLogger().info("FlyMeter Active");
		
		
		// Without an economy the plugin disables itself and returns before the config is prepared
		// or the billing task is scheduled.
		if (!setupEconomy() ) {
            getLogger().severe(String.format("[%s] - Disabled due to no Vault dependency found!", getDescription().getName()));
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
		
		configsetup();
		credits();
		// Billing starts at once and repeats every rdelay ticks, charging amount each time; with
		// the defaults that is 10 every 20 ticks.
		flytick(amount,meterPlayers,0, rdelay);
	}
	
	public void onDisable () {
		getLogger().info("Safly Shutting Down");
		// Flight is revoked before the list is cleared, so no metered player keeps the ability to
		// fly after shutdown.
		if (!meterPlayers.isEmpty()) {
			for (Player pl : meterPlayers) {
				pl.setAllowFlight(false);
			}
			meterPlayers.clear();
		}
		getLogger().info("SHUTDOWN COMPLETE");
	}
	
	//Initilizes configs
	public int amount = Integer.parseInt((String) this.getConfig().get("payment.amount"));
	/**
	 * configsetup stores each value as a string, so it is cast to String and parsed here; these
	 * initializers run when the plugin object is constructed.
	 */
	public int rdelay = Integer.parseInt((String) this.getConfig().get("payment.delayrate"));
	public int reqam = Integer.parseInt((String) this.getConfig().get("opt.reqamount"));
	public int notam = Integer.parseInt((String) this.getConfig().get("opt.notamount"));
	/**
	 * Only the first character of opt.ccp is used, as the prefix that translateAlternateColorCodes
	 * turns into colour codes in every message (default &).
	 */
	public char  ccp = ((String) this.getConfig().get("opt.ccp")).charAt(0);
	
	
	/**
	 * Returns false when Vault is not loaded, when no Economy service is registered, or when the
	 * registration yields no provider.
	 */
	private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        if (econ != null) {
            return true;
        }
        return false;
    }
	
	/**
	 * Puts the sender on or off the meter and returns true on every path, so Bukkit never shows
	 * the command's usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		//Handle the flym command
		if (cmd.getName().equalsIgnoreCase("flym")) {
			
			//Checks If Sender is Player
			if (!(sender instanceof Player)) {
				sender.sendMessage(ChatColor.translateAlternateColorCodes(ccp, (String) this.getConfig().get("msg.noconsole")));
				return true;
			}
			
			//CurrentPlayer
			Player p = (Player) sender;
			
			//Check if Player has Permission
			if (!p.hasPermission(use)) {
				sender.sendMessage(ChatColor.translateAlternateColorCodes(ccp, (String) this.getConfig().get("msg.noperm")));
				p.playSound(p.getLocation(), Sound.NOTE_BASS, 100, 0);
				return true;
			}
			
			//Check if Player is on the meter
			if (!meterPlayers.contains(p)) {	
				
				//Check if you have enough money
				
				if (econ.getBalance(p.getName()) < reqam) {
					// Joining needs a balance of at least reqam; with the default 100, a player
					// holding 99.5 is refused and nothing is charged.
					sender.sendMessage(ChatColor.translateAlternateColorCodes(ccp, (String) this.getConfig().get("msg.morebal")));
					p.playSound(p.getLocation(), Sound.NOTE_BASS, 100, 0);
					return true;			
				}
				
				
				// Joining only grants the ability to fly; charging begins on the next run of the
				// repeating task.
				meterPlayers.add(p);
				p.sendMessage(ChatColor.translateAlternateColorCodes(ccp, (String) this.getConfig().get("msg.onm")));
				p.playSound(p.getLocation(), Sound.NOTE_PLING, 100, 2);
				p.setAllowFlight(true);
				return true;
			}
			
			//Check if player is on the meter, and if you are currently flying
			if (meterPlayers.contains(p)) {
				// A flying player stays on the meter and is only told to land, so this command
				// never takes flight away in mid-air.
				if (p.isFlying()) {
					p.sendMessage(ChatColor.translateAlternateColorCodes(ccp, (String) this.getConfig().get("msg.land")));
					p.playSound(p.getLocation(), Sound.NOTE_PLING, 100, 0);
				}
				else if (!p.isFlying()) {
					meterPlayers.remove(p);
					p.sendMessage(ChatColor.translateAlternateColorCodes(ccp, (String) this.getConfig().get("msg.offm")));
					p.playSound(p.getLocation(), Sound.NOTE_PLING, 100, 1);
					p.setAllowFlight(false);
					return true;
				}
			}
			
		}
		return true;
		
	}
	
	/**
	 * Schedules a synchronous repeating task; the list passed in is only checked for emptiness,
	 * while flydraw always receives meterPlayers, which is the same list when called from
	 * onEnable.
	 */
	public void flytick(final int fee, final ArrayList<Player> players,int startDelay, int repeatDelay) {
		Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
			
			@Override
			public void run() {
				if (!players.isEmpty()) {
					flydraw(fee,meterPlayers);
				}
				
			}
			
		}, startDelay, repeatDelay );
		
		
	}
	
	/**
	 * Charges each metered player one fee per tick: a landed player pays unless they hold ls, and
	 * a flying player always pays. A failed withdrawal revokes flight and removes the player.
	 */
	public void flydraw(int fee,ArrayList<Player> players) {
		
		//Charges players on the meter who are not flying, unless they have the land save permission
		for (Player pl: players) {
			
			if (players.contains(pl)) {
				
				// Offline players are dropped without being charged; like every removal below,
				// this ends the pass at once, so later players in the list are not charged until
				// the next tick.
				if (!pl.isOnline()) {
					players.remove(pl);
					return;
				}
				if (!pl.isFlying() && !pl.hasPermission(ls) ) {	
							
							// The withdrawal result decides whether the player stays on the meter;
							// a successful charge sends no message.
							EconomyResponse response = econ.withdrawPlayer(pl.getName(), fee);
										
							
							if (!response.transactionSuccess()) {
								pl.sendMessage(ChatColor.translateAlternateColorCodes(ccp, (String) this.getConfig().get("msg.nobal")));			
								pl.playSound(pl.getLocation(), Sound.NOTE_STICKS, 100, 0);
								pl.sendMessage(ChatColor.translateAlternateColorCodes(ccp, (String) this.getConfig().get("msg.offm")));
								if (this.getConfig().getBoolean("opt.giveres")) {
									pl.isFlying();
								}
								pl.setAllowFlight(false);
								players.remove(pl);
								return;
							}
							
						}
					//Charges flying players and warns them when the balance is low
					if (pl.isFlying()) {	
						
						EconomyResponse response = econ.withdrawPlayer(pl.getName(), fee);
						
						// The balance is read after the withdrawal: with notam 50 and a fee of 10,
						// a player at 55 drops to 45 and is warned.
						if (econ.getBalance(pl.getName()) < notam) {
							
							pl.playSound(pl.getLocation(), Sound.NOTE_PLING, 100, 0);
							pl.sendMessage(ChatColor.translateAlternateColorCodes(ccp, (String) this.getConfig().get("msg.warn")));
						}
						
						
						// A failed charge removes a flying player from the meter the same way as a
						// landed one.
						if (!response.transactionSuccess()) {
							pl.sendMessage(ChatColor.translateAlternateColorCodes(ccp, (String) this.getConfig().get("msg.nobal")));
							
							pl.playSound(pl.getLocation(), Sound.NOTE_STICKS, 100, 0);
							pl.sendMessage(ChatColor.translateAlternateColorCodes(ccp, (String) this.getConfig().get("msg.offm")));
							pl.setAllowFlight(false);
							players.remove(pl);
							return;
						}
						
						
					}
							
					
				}
			
		}
	}
	
	public void landwarn(Player player) {
		
	}
	
	public void configsetup() {
		
		// Defaults are written when the c section is absent or c.reset is true; c.reset is then
		// set to false, so later starts keep edited values.
		if (this.getConfig().getConfigurationSection("c") == null || this.getConfig().getBoolean("c.reset")) {
			this.getLogger().warning("Configs Not Setup");
			this.getLogger().info("Setting Up Configs");
			
			// Numbers are stored as strings because the fields above cast them to String before
			// parsing.
			this.getConfig().set("payment.amount", "10");
			this.getConfig().set("payment.delayrate", "20");
			saveConfig();
			this.getConfig().set("opt.reqamount", "100");
			this.getConfig().set("opt.notamount", "50");
			saveConfig();
			this.getConfig().set("opt.ccp", "&");
			saveConfig();
			this.getConfig().set("msg.noperm", "&4Sorry, You do not have permission to use this command");
			this.getConfig().set("msg.noconsole", "&4Sorry, only players can use this command");
			this.getConfig().set("msg.morebal", "&eYou Need more money to start flying");
			saveConfig();
			this.getConfig().set("msg.onm", "&aYou are now on the Meter");
			this.getConfig().set("msg.offm", "&aYou are No Longer on the Meter");
			this.getConfig().set("msg.land", "&ePlease Land before Leaving the Meter");
			saveConfig();
			this.getConfig().set("msg.warn", "&e[WARNING] Balance Low - Please Land");
			this.getConfig().set("msg.nobal", "&4Not Enough Money to Fly");
			saveConfig();
			this.getLogger().info("Set Up Configs");
			this.getConfig().set("c.reset", false);
		}
	
		
		this.getLogger().info("Configs OK");
		// This final save also persists the c.reset value of false set inside the reset branch.
		this.saveConfig();
		
	}
	
	/**
	 * Prints a startup banner to the server log.
	 */
	public void credits(){
		getLogger().info("------------------------");
		getLogger().info("Fly Meter");
		getLogger().info("by BlueLantern");
		getLogger().info("------------------------");
	}
}
