/** Stand-in for Bukkit's player: a name, the permissions given, flight, and what the player hears. */
package org.bukkit.entity;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.Permission;

public class Player extends CommandSender {
	final List<String> permissions;
	boolean allowFlight, flying;
	public boolean online = true;

	public Player(String name, String... permissions) {
		super(name);
		this.permissions = Arrays.asList(permissions);
	}

	public boolean hasPermission(Permission permission) {
		// Only the names given at join count; ops and permission defaults do not.
		return permissions.contains(permission.getName());
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
		sendMessage(sound.name());
	}

	public Location getLocation() {
		return new Location();
	}

	public void setAllowFlight(boolean allow) {
		allowFlight = allow;
		flying &= allow;
	}

	public boolean getAllowFlight() {
		return allowFlight;
	}

	public void setFlying(boolean fly) {
		// Without allowFlight this quietly stays false, where Bukkit throws
		// IllegalArgumentException.
		flying = fly && allowFlight;
	}

	public boolean isFlying() {
		return flying;
	}

	public boolean isOnline() {
		return online;
	}
}
