// Plain stand-in for the Bukkit API of a Minecraft server.
package org.bukkit.command;

import org.bukkit.Server;

public interface CommandSender {
	void sendMessage(String message);

	boolean isOp();

	boolean hasPermission(String node);

	Server getServer();
}
