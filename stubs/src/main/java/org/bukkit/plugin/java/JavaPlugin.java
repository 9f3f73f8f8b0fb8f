// Plain stand-in for the Bukkit API of a Minecraft server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPlugin {
	private Server server;
	private PluginDescriptionFile description;
	private File dataFolder;
	private FileConfiguration config;

	/** The host hands the plug-in its server, description and data folder before onEnable. */
	public void init(Server server, PluginDescriptionFile description, File dataFolder)
	{
		this.server = server;
		this.description = description;
		this.dataFolder = dataFolder;
	}

	public void onEnable()
	{
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
	{
		return false;
	}

	public Server getServer()
	{
		return server;
	}

	public PluginDescriptionFile getDescription()
	{
		return description;
	}

	public File getDataFolder()
	{
		return dataFolder;
	}

	public Logger getLogger()
	{
		// Named after the data folder and without a prefix here; Bukkit's plugin logger puts the
		// plugin's name before each message.
		return Logger.getLogger(dataFolder.getName());
	}

	public FileConfiguration getConfig()
	{
		if (config == null)
			reloadConfig();

		return config;
	}

	public void reloadConfig()
	{
		config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
	}

	public void saveConfig()
	{
		dataFolder.mkdirs();

		try
		{
			getConfig().save(new File(dataFolder, "config.yml"));
		}
		catch (IOException e)
		{
			getLogger().log(Level.SEVERE, "Could not save config.yml", e);
		}
	}
}
