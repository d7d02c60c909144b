/*
 * Runs the plug-in built into target/classes on the stub Server, a fresh one in a temporary folder
 * for each test. Each test checks some of what the console and players heard, the saved
 * config.yml, the plug-in's fields and the balances. A test calls start first; flym then joins a
 * player with a balance and permissions and has that player run flym. Time moves only through
 * server.tick, so charges and warnings are checked at exact ticks.
 */
package mn;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.io.*;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class MainTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Server server;
	Main main;

	/**
	 * Builds a new Server, which Bukkit.getServer then returns, and enables a new plug-in; a
	 * second call re-reads the config.yml that the first one saved in the same folder.
	 */
	void start(boolean vault) throws Exception {
		server = new Server(folder.getRoot(), vault);
		server.load(new File("target/classes"));
		main = (Main) server.plugin;
	}

	Player flym(String name, double balance, String... permissions) {
		Player player = server.join(name, balance, permissions);
		server.command(player, "flym");
		return player;
	}

	File config() {
		return new File(folder.getRoot(), "plugins/FlyMeter/config.yml");
	}

	/**
	 * Reads the file with no defaults, so a key that was never saved gives null instead of the
	 * jar's value.
	 */
	Object saved(String path) throws Exception {
		return new YamlConfiguration(new FileInputStream(config()), null).get(path);
	}

	String msg(String key) {
		return ChatColor.translateAlternateColorCodes('&', (String) main.getConfig().get("msg." + key));
	}

	@Test
	public void enableWritesDefaults() throws Exception {
		start(true);
		assertTrue(server.heard.containsAll(asList("[INFO] LOADING>>>", "[INFO] FlyMeter Active")));
		assertEquals(asList("10", "20", "100", "50", "&4Not Enough Money to Fly", false),
				asList(saved("payment.amount"), saved("payment.delayrate"), saved("opt.reqamount"), saved("opt.notamount"), saved("msg.nobal"), saved("c.reset")));
	}

	@Test
	public void disablesWithoutVault() throws Exception {
		start(false);
		assertNull(server.plugin);
		assertTrue(server.heard.containsAll(asList("[SEVERE] [FlyMeter] - Disabled due to no Vault dependency found!", "[INFO] SHUTDOWN COMPLETE")));
		assertFalse(config().exists());
	}

	@Test
	public void editedConfigInForceAndResetRewrites() throws Exception {
		start(true);
		try (Writer writer = new FileWriter(config())) {
			writer.write("payment: {amount: '5', delayrate: '7'}\nopt: {reqamount: '30', notamount: '9'}\nc: {reset: true}\n");
		}
		start(true);
		// The edited numbers are in force as ints, yet with c.reset true the file is saved back
		// with defaults, so amount is "10" and reset is false again.
		assertEquals(asList(5, 7, 30, 9), asList(main.amount, main.rdelay, main.reqam, main.notam));
		assertEquals(asList("10", false), asList(saved("payment.amount"), saved("c.reset")));
	}

	@Test
	public void consoleAndPlayerWithoutPermissionAreRefused() throws Exception {
		start(true);
		server.command(server, "flym");
		assertTrue(server.heard.contains(msg("noconsole")));
		Player bob = flym("bob", 500);
		// The stub Player's playSound records the sound's name as a message, so the bass note is
		// heard right after the refusal.
		assertEquals(asList(msg("noperm"), "NOTE_BASS"), bob.heard);
		assertTrue(main.meterPlayers.isEmpty());
	}

	@Test
	public void joiningNeedsRequiredAmount() throws Exception {
		start(true);
		// 99 is below the default opt.reqamount of 100, so ann is refused; 100 is enough, and
		// joining takes no money.
		Player ann = flym("ann", 99, "flym.use");
		assertEquals(asList(msg("morebal"), "NOTE_BASS"), ann.heard);
		assertFalse(main.meterPlayers.contains(ann) || ann.getAllowFlight());
		ann = flym("ann", 100, "flym.use");
		assertEquals(asList(msg("onm"), "NOTE_PLING"), ann.heard);
		assertTrue(main.meterPlayers.contains(ann) && ann.getAllowFlight());
		assertEquals(100, server.getBalance("ann"), 0);
	}

	@Test
	public void leavingNeedsLanding() throws Exception {
		start(true);
		Player ann = flym("ann", 100, "flym.use");
		ann.setFlying(true);
		server.command(ann, "flym");
		assertTrue(ann.heard.contains(msg("land")) && ann.isFlying() && main.meterPlayers.contains(ann));
		ann.setFlying(false);
		server.command(ann, "flym");
		assertTrue(ann.heard.contains(msg("offm")));
		assertFalse(main.meterPlayers.contains(ann) || ann.getAllowFlight());
	}

	@Test
	public void meterChargesEveryDelayrateTicks() throws Exception {
		start(true);
		Player flyer = flym("flyer", 110, "flym.use");
		flym("walker", 200, "flym.use");
		flym("saver", 100, "flym.use", "flym.landsave");
		flym("gone", 100, "flym.use").online = false;
		flyer.setFlying(true);
		// With the defaults of 10 every 20 ticks, tick 20 charges both flyer and walker; saver,
		// who holds flym.landsave and is on the ground, and gone, who is offline, pay nothing, and
		// gone leaves the meter.
		server.tick(20);
		assertEquals(asList(100.0, 190.0, 100.0, 100.0), asList(server.getBalance("flyer"), server.getBalance("walker"), server.getBalance("saver"), server.getBalance("gone")));
		assertEquals(3, main.meterPlayers.size());
		// By tick 120 flyer has paid six times and has 50 with no warning; at tick 140 the balance
		// is 40 and the warning has come.
		server.tick(100);
		assertFalse(flyer.heard.contains(msg("warn")));
		server.tick(20);
		assertTrue(flyer.heard.contains(msg("warn")));
		// By tick 240 the money has run out, so the failed charge sends nobal, plays sticks and
		// ends the meter, which also ends flight.
		server.tick(100);
		assertEquals(asList(msg("nobal"), "NOTE_STICKS", msg("offm")), flyer.heard.subList(flyer.heard.size() - 3, flyer.heard.size()));
		assertFalse(main.meterPlayers.contains(flyer) || flyer.isFlying());
		assertEquals(90, server.getBalance("walker"), 0);
	}

	@Test
	public void disableTakesFlightAway() throws Exception {
		start(true);
		Player ann = flym("ann", 100, "flym.use");
		ann.setFlying(true);
		server.disablePlugin(main);
		assertFalse(ann.getAllowFlight() || ann.isFlying() || !main.meterPlayers.isEmpty());
		assertTrue(server.heard.contains("[INFO] SHUTDOWN COMPLETE"));
	}
}
