/** Stand-in for Bukkit's sounds: those the plug-in plays. */
package org.bukkit;

public enum Sound {
	NOTE_BASS, NOTE_PLING, NOTE_STICKS
}
