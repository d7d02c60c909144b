/** Stand-in for Bukkit's permission. */
package org.bukkit.permissions;

/**
 * Keeps only a name, unlike Bukkit's Permission, which also holds a description, default and
 * children.
 */
public class Permission {
	final String name;

	public Permission(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
