// Plain stand-in for the Bukkit API of a Minecraft server.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

/** A player of the host: what it is sent is printed as [NAME] MESSAGE. */
public class Player implements LivingEntity, CommandSender {
	private final Server server;
	private final String name;
	private final boolean op;
	private final Set<String> permissions = new HashSet<String>();

	public Player(Server server, String name, boolean op)
	{
		this.server = server;
		this.name = name;
		this.op = op;
	}

	public String getName()
	{
		return name;
	}

	public String getDisplayName()
	{
		// Always the name; in Bukkit a plug-in may set another.
		return name;
	}

	public Server getServer()
	{
		return server;
	}

	public Player getPlayer()
	{
		return this;
	}

	public boolean isOp()
	{
		return op;
	}

	public void addPermission(String node)
	{
		permissions.add(node);
	}

	/** Given by perm, else the default plugin.yml declares, else ops only. */
	public boolean hasPermission(String node)
	{
		if (permissions.contains(node))
			return true;

		String value = String.valueOf(server.permissionDefault(node));
		return value.equals("true") || value.equals("op") && op || value.equals("not op") && !op;
	}

	public void sendMessage(String message)
	{
		System.out.println("[" + name + "] " + message);
	}

	public void setBanned(boolean banned)
	{
		if (banned)
			server.banned.add(name);
		else
			server.banned.remove(name);
	}

	public void kickPlayer(String reason)
	{
		System.out.println(name + " was kicked: " + reason);
		server.online.remove(name);
	}
}
