/** Stand-in for Bukkit's command sender: what it hears is printed and kept. */
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public class CommandSender {
	public final List<String> heard = new ArrayList<String>();
	final String name;

	public CommandSender(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		heard.add(message);
		System.out.println(name + ": " + message);
	}
}
