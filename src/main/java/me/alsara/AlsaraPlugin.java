/*
 * Runs a chat censor as a Bukkit plugin: it reads settings and the word list from the plugin
 * config, adds words from text files under the data folder's load directory, and keeps per-player
 * censor tallies in players.yml. onEnable writes config defaults, loads the player file, checks a
 * remote update file and builds the loaded-word list, in that order. The event listener reads the
 * shared state through getCensorList, getPlayerConfig and the public update fields. onCommand
 * edits the config in place and saves it after each change, and the censor method turns the word
 * list into one replacement regex.
 */
package me.alsara;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class AlsaraPlugin extends JavaPlugin {

	/**
	 * Player profiles from players.yml, holding each player's running censor count under
	 * players.<name>.censor; it stays null until loadPlayerConfig succeeds.
	 */
	private FileConfiguration	players			= null;

	private File				playersFile		= null;

	/**
	 * Revision number of this build, compared against the first line of the remote update file.
	 */
	private final int			version			= 9;

	/**
	 * Set by checkUpdate and read by the listener when an operator joins; updateEpic marks a
	 * running build newer than the remote one.
	 */
	public boolean				updateAvailable	= false;
	public boolean				updateEpic		= false;
	public int					updateVersion	= 0;

	public String				updateFullVersion;
	public String				updateLink;
	public String				updateNotes;

	/**
	 * Words read from files in the load folder, kept apart from the config list so that saving the
	 * config never writes them back.
	 */
	private List<String>		loadedCensors	= new ArrayList<String>();

	/**
	 * Builds a new list on each call: config words first, then loaded words, with duplicates kept,
	 * so callers may hold or change the result without touching either source.
	 */
	public List<?> getCensorList()
	{
		List<Object> newList = new ArrayList<Object>();

		newList.addAll(getConfig().getList("AlsaraCensor.list"));
		newList.addAll(loadedCensors);

		return newList;
	}

	/**
	 * Rebuilds loadedCensors from every file named in AlsaraCensor.load, resolved under
	 * <dataFolder>/load/, one word per line; a missing file throws and stops loading the remaining
	 * files.
	 */
	public void loadCensorList() throws Exception
	{
		// A fresh list replaces the old one so that a reload does not add the same words twice.
		loadedCensors = new ArrayList<String>();

		for (Object fileName : getConfig().getList("AlsaraCensor.load").toArray())
		{
			File file = new File(getDataFolder().getAbsolutePath() + "/load/" + fileName.toString());
			BufferedReader in = new BufferedReader(new FileReader(file));
			String inputLine;

			while ((inputLine = in.readLine()) != null)
			{
				// Empty lines are skipped because an empty entry would satisfy String.contains for
				// every chat message.
				if (!inputLine.isEmpty())
					loadedCensors.add(inputLine);
			}

			in.close();
		}

		// The logged count includes the config words as well as the file words.
		getLogger().info(
				"Loaded " + getCensorList().size() + " censored words into temporary storage.");
	}

	public void checkUpdate() throws Exception
	{
		URL url = new URL("http://updates.example/AlsaraCensor/update.txt");
		BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
		String inputLine;
		int lineNo = 1;

		while ((inputLine = in.readLine()) != null)
		{
			if (lineNo == 1)
			{
				// With version 9, a remote 10 sets updateAvailable and updateVersion = 10, a
				// remote 8 sets updateEpic, and a remote 9 only clears updateAvailable.
				if (version < Integer.parseInt(inputLine))
				{
					updateAvailable = true;
					updateVersion = Integer.parseInt(inputLine);
				}
				else
				{
					if (version > Integer.parseInt(inputLine))
						updateEpic = true;

					updateAvailable = false;
				}
			}

			if (lineNo == 2)
			{
				updateFullVersion = inputLine;
			}

			if (lineNo == 3)
			{
				updateLink = inputLine;
			}

			if (lineNo == 4)
			{
				updateNotes = inputLine;
			}

			lineNo++;
		}

		in.close();
	}

	/**
	 * Registers the listener, makes sure the load folder exists, writes default settings, then
	 * loads player data, checks for updates and loads the file word lists.
	 */
	@Override
	public void onEnable()
	{
		FileConfiguration config = getConfig();
		getServer().getPluginManager().registerEvents(new AlsaraPluginEventListener(this), this);
		File loadFolder = new File(getDataFolder().getAbsolutePath() + "/load/");

		if (!loadFolder.exists())
			loadFolder.mkdir();

		config.options().header("Alsara Configuration");

		String[] examples = { "shit", "fuck", "bitch" };
		String[] loadFiles = {};

		config.addDefault("AlsaraCensor.enable", true);
		config.addDefault("AlsaraCensor.allowOp", false);
		config.addDefault("AlsaraCensor.char", "*");
		config.addDefault("AlsaraCensor.message", "Please do not use bad language on this server, {player}!");
		config.addDefault("AlsaraCensor.action.mute", 0);
		config.addDefault("AlsaraCensor.action.muteMessage", "You have been muted for using bad language too often, please report to an administrator to get unmuted.");
		config.addDefault("AlsaraCensor.list", Arrays.asList(examples));
		config.addDefault("AlsaraCensor.log", true);
		config.addDefault("AlsaraCensor.load", Arrays.asList(loadFiles));
		// copyDefaults makes the following saveConfig write every missing key into config.yml
		// while keeping values already set.
		config.options().copyDefaults(true);

		saveConfig();

		// Player loading and the update check share one try, so a failure in loadPlayerConfig
		// skips the update check.
		try
		{
			loadPlayerConfig();
			checkUpdate();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Kept in its own try so that a failed update check or player load does not stop the word
		// files from loading.
		try
		{
			loadCensorList();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Loads players.yml, creating the File reference on first call only, and saves it straight
	 * back so that the file exists on disk.
	 */
	public void loadPlayerConfig() throws Exception
	{
		if (playersFile == null)
			playersFile = new File(getDataFolder(), "players.yml");

		players = YamlConfiguration.loadConfiguration(playersFile);

		players.options().header("Alsara Player Profile(s)");

		// Default players
		players.addDefault("players", null);

		players.save(playersFile);
	}

	public FileConfiguration getPlayerConfig()
	{
		return players;
	}

	public File getPlayerConfigFile()
	{
		return playersFile;
	}

	/**
	 * Handles /mcensor, or the label stored under the config key cmd, with subcommands reload,
	 * enable, disable, add, remove, message, allowop, reset, list and player. Each subcommand
	 * allows operators or holders of AlsaraCensor.cmd.<name>. Denials and missing arguments return
	 * false; other paths, including an unknown or absent subcommand, fall through to return true.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
	{
		// The cmd key has no default, so unless it is set only the mcensor label matches.
		if (label.equalsIgnoreCase("mcensor") || label.equalsIgnoreCase(getConfig().getString("cmd")))
		{
			if (args.length >= 1)
			{
				if (args[0].equalsIgnoreCase("reload"))
				{
					if (!sender.isOp() && !sender.hasPermission("AlsaraCensor.cmd.reload"))
					{
						sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
						return false;
					}

					// The config is reread from disk before the word files, so files newly listed
					// in AlsaraCensor.load are picked up.
					reloadConfig();

					try
					{
						loadCensorList();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					sender.sendMessage(ChatColor.GRAY + "AlsaraCensor has been reloaded.");
				}
				else if (args[0].equalsIgnoreCase("enable"))
				{
					if (!sender.isOp() && !sender.hasPermission("AlsaraCensor.cmd.enable"))
					{
						sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
						return false;
					}

					if (getConfig().getBoolean("AlsaraCensor.enable"))
					{
						sender.sendMessage(ChatColor.GRAY + "AlsaraCensor is already enabled.");
						return false;
					}

					getConfig().set("AlsaraCensor.enable", true);
					saveConfig();

					sender.sendMessage(ChatColor.GRAY + "AlsaraCensor is now enabled.");
				}
				else if (args[0].equalsIgnoreCase("disable"))
				{
					if (!sender.isOp() && !sender.hasPermission("AlsaraCensor.cmd.disable"))
					{
						sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
						return false;
					}

					if (!getConfig().getBoolean("AlsaraCensor.enable"))
					{
						sender.sendMessage(ChatColor.GRAY + "AlsaraCensor is already disabled.");
						return false;
					}

					getConfig().set("AlsaraCensor.enable", false);
					saveConfig();

					sender.sendMessage(ChatColor.GRAY + "AlsaraCensor is now disabled.");
				}
				else if (args[0].equalsIgnoreCase("add"))
				{
					if (!sender.isOp() && !sender.hasPermission("AlsaraCensor.cmd.add"))
					{
						sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
						return false;
					}

					if (args.length < 2)
					{
						sender.sendMessage(ChatColor.RED + "You need to provide a word to add! /" + label + " add banana");

						return false;
					}

					// The stored list is copied and then extended, so adding a word that is
					// already listed stores it twice.
					List<Object> newList = new ArrayList<Object>();

					for (Object s : getConfig().getList("AlsaraCensor.list").toArray())
					{
						newList.add(s);
					}

					newList.add(args[1]);

					getConfig().set("AlsaraCensor.list", newList);
					saveConfig();

					sender.sendMessage(ChatColor.GRAY + "Successfully added '" + args[1] + "' to the censor list.");

					return true;
				}
				else if (args[0].equalsIgnoreCase("remove"))
				{
					if (!sender.isOp() && !sender.hasPermission("AlsaraCensor.cmd.remove"))
					{
						sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
						return false;
					}

					if (args.length < 2)
					{
						sender.sendMessage(ChatColor.RED + "You need to provide a word to remove! /" + label + " remove banana");

						return false;
					}

					List<Object> newList = new ArrayList<Object>();

					// Matching is case-insensitive and removes every entry equal to the argument;
					// a word that is not listed still reports success.
					for (Object s : getConfig().getList("AlsaraCensor.list").toArray())
					{
						if (!s.toString().equalsIgnoreCase(args[1]))
						{
							newList.add(s);
						}
					}

					getConfig().set("AlsaraCensor.list", newList);
					saveConfig();

					sender.sendMessage(ChatColor.GRAY + "Successfully removed '" + args[1] + "' from the censor list.");

					return true;
				}
				else if (args[0].equalsIgnoreCase("message"))
				{
					if (!sender.isOp() && !sender.hasPermission("AlsaraCensor.cmd.message"))
					{
						sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
						return false;
					}

					if (args.length < 2)
					{
						sender.sendMessage(ChatColor.RED + "You need to provide the new censor message. /" + label + " message Please do not use bad language on this server, {player}!");

						return false;
					}

					String message = "";

					// Everything after the subcommand is joined with single spaces, so "message
					// Stop it {player}" stores "Stop it {player}".
					for (int i = 1; i < args.length; i++)
					{
						message += args[i];

						if (i < args.length - 1)
							message += " ";
					}

					getConfig().set("AlsaraCensor.message", message);
					saveConfig();

					sender.sendMessage(ChatColor.GRAY + "Successfully changed the censor message to '" + message + "'.");

					return true;
				}
				else if (args[0].equalsIgnoreCase("allowop"))
				{
					if (!sender.isOp() && !sender.hasPermission("AlsaraCensor.cmd.allowop"))
					{
						sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
						return false;
					}

					if (args.length < 2)
					{
						sender.sendMessage(ChatColor.RED + "You need to provide a boolean to determin wether or not ops are allowed to bypass the censor. /" + label + " allowop false");

						return false;
					}

					// parseBoolean gives true only for "true" in any case, so any other text turns
					// the op bypass off.
					getConfig().set("AlsaraCensor.allowOp", Boolean.parseBoolean(args[1]));
					saveConfig();

					sender.sendMessage(ChatColor.GRAY + "Successfully changed the the ability for ops to bypass the censor list.");
				}
				else if (args[0].equalsIgnoreCase("reset"))
				{
					if (!sender.isOp() && !sender.hasPermission("AlsaraCensor.cmd.reset"))
					{
						sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
						return false;
					}

					getConfig().options().header("Alsara Configuration");

					String[] examples = { "shit", "fuck", "bitch" };
					String[] loadFiles = {};

					// Unlike onEnable's addDefault, set overwrites the current values.
					// loadedCensors is not rebuilt here, so words from load files stay active
					// until the next reload.
					getConfig().set("AlsaraCensor.enable", true);
					getConfig().set("AlsaraCensor.allowOp", false);
					getConfig().set("AlsaraCensor.char", "*");
					getConfig().set("AlsaraCensor.message", "Please do not use bad language on this server, {player}!");
					getConfig().set("AlsaraCensor.list", Arrays.asList(examples));
					getConfig().set("AlsaraCensor.action.mute", 0);
					getConfig().set("AlsaraCensor.action.muteMessage", "You have been muted for using bad language too often, please report to an administrator to get unmuted.");
					getConfig().set("AlsaraCensor.log", true);
					getConfig().set("AlsaraCensor.load", Arrays.asList(loadFiles));

					saveConfig();

					sender.sendMessage(ChatColor.GRAY + "Successfully reset the AlsaraCensor configuration.");
				}
				else if (args[0].equalsIgnoreCase("list"))
				{
					if (!sender.isOp() && !sender.hasPermission("AlsaraCensor.cmd.list"))
					{
						sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
						return false;
					}

					sender.sendMessage(ChatColor.RED + "Censored Words/Phrases");

					// Only the config words are listed, not those loaded from files.
					for (Object o : getConfig().getList("AlsaraCensor.list"))
					{
						sender.sendMessage(ChatColor.GRAY + " - " + ChatColor.WHITE + o.toString());
					}

					return true;
				}
				else if (args[0].equalsIgnoreCase("player"))
				{
					if (!sender.isOp() && !sender.hasPermission("AlsaraCensor.cmd.player"))
					{
						sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
						return false;
					}

					if (args.length < 2)
					{
						sender.sendMessage(ChatColor.RED + "You need to provide a player name. /" + label + " player [player] (reset/ban)");

						return false;
					}

					if (args.length < 3)
					{
						sender.sendMessage(ChatColor.RED + "You need to provide a function name. /" + label + " player [" + args[1] + "] (reset/ban)");

						return false;
					}

					if (args[2].equalsIgnoreCase("reset"))
					{
						if (!sender.isOp() && !sender.hasPermission("AlsaraCensor.cmd.sender.reset"))
						{
							sender.sendMessage(ChatColor.RED + "You do not have permission to use this sub-command.");
							return false;
						}

						// Profile keys are the exact player names stored by the chat listener, so
						// the lookup is case-sensitive.
						if (getPlayerConfig().get("players." + args[1]) == null)
						{
							sender.sendMessage(ChatColor.RED + "Player does not exists in database... (case sensitive)");
							return false;
						}

						getPlayerConfig().set("players." + args[1] + ".censor", 0);

						try
						{
							getPlayerConfig().save(getPlayerConfigFile());
							sender.sendMessage(ChatColor.GRAY + "Successfully reset player '" + args[1] + "' profile.");
						}
						catch (IOException e)
						{
							sender.sendMessage(ChatColor.GRAY + "Please report this error to the official thread!");
							sender.sendMessage(ChatColor.RED + "Internal error occured! (code#201a)");
						}
					}
					else if (args[2].equalsIgnoreCase("ban"))
					{
						if (!sender.isOp() && !sender.hasPermission("AlsaraCensor.cmd.sender.ban"))
						{
							sender.sendMessage(ChatColor.RED + "You do not have permission to use this sub-command.");
							return false;
						}

						// Only an online player can be banned, since the target is found through
						// getPlayer.
						Player target = sender.getServer().getPlayer(args[1]);

						if (target == null)
						{
							sender.sendMessage(ChatColor.RED + "Player is not online...");
							return false;
						}

						target.setBanned(true);
						target.kickPlayer("You have been banned from the server, " + target.getName() + "...");
					}
					else
					{
						sender.sendMessage(ChatColor.RED + "You need to provide a function name. /" + label + " player [" + args[1] + "] (reset/ban)");
					}
				}
			}
		}

		return true;
	}

	/**
	 * Joins one alternative per word with "|" into a regex that matches single characters, so
	 * replaceAll swaps each letter of a hit with the censor string. For "abc" the part is
	 * (?<=(?=\Qabc\E).{0,2}).: a character matches when some position 0 to 2 characters before it
	 * starts "abc". In "xabcx" this matches indexes 1 to 3, giving "x***x".
	 */
	public String censor(Object[] objects)
	{
		StringBuilder sb = new StringBuilder();
		for (Object word : objects)
		{
			if (sb.length() > 0)
			{
				sb.append("|");
			}
			// Pattern.quote makes regex symbols in a word match literally, and the bounded {0,n-1}
			// width keeps the lookbehind to a fixed maximum length, as Java requires.
			sb.append(String.format("(?<=(?=%s).{0,%d}).", Pattern.quote(word.toString()), word.toString().length() - 1));
		}

		return sb.toString();
	}
}
