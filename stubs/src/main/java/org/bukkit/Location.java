/** Stand-in for Bukkit's location: the stand-in server has no world. */
package org.bukkit;

public class Location {
}
