// Plain stand-in for the Bukkit API of a Minecraft server.
package org.bukkit;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public class Server {
	public final Map<String, Player> online = new HashMap<String, Player>();
	public final Set<String> banned = new HashSet<String>();
	private final PluginManager pluginManager = new PluginManager();

	public PluginManager getPluginManager()
	{
		return pluginManager;
	}

	public Player getPlayer(String name)
	{
		return online.get(name);
	}

	public Object permissionDefault(String node)
	{
		return "op";
	}
}
