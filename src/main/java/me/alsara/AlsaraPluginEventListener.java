/*
 * Reacts to Bukkit events for the censor plugin: chat messages are checked against the plugin's
 * combined word list, logged, masked or cancelled, and each player's tally is added to and saved
 * in the plugin's player file. Operator logins start an update check on a new thread, and operator
 * joins report the update fields that the check fills in. Two handlers take effect only when the
 * config key Alsara.debug is true and act on one player named in the code.
 */
package me.alsara;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.inventory.ItemStack;

public class AlsaraPluginEventListener implements Listener {
	AlsaraPlugin plugin;

	public AlsaraPluginEventListener(AlsaraPlugin plugin) {
		this.plugin = plugin;
	}

	@EventHandler
	public void onProjectileHit(ProjectileHitEvent event)
	{
		// Alsara.debug has no default, so this handler does nothing unless the key is set to true.
		if (!plugin.getConfig().getBoolean("Alsara.debug"))
			return;

		Projectile entity = event.getEntity();

		if (entity instanceof Arrow)
		{
			Arrow arrow = (Arrow) entity;
			LivingEntity shooter = arrow.getShooter();

			if (shooter instanceof Player)
			{
				Player player = (Player) shooter;

				// Arrows fired by the named player cause a power-3 explosion where they land.
				if (player.getName().equalsIgnoreCase("ExamplePlayer"))
					arrow.getWorld().createExplosion(arrow.getLocation(), 3F);
			}
		}
	}

	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent event)
	{
		if (!plugin.getConfig().getBoolean("Alsara.debug"))
			return;

		Player player = event.getEntity().getPlayer();

		// On that player's death, this sets a custom message, keeps their level and replaces all
		// drops with one melon block.
		if (player.getName().equalsIgnoreCase("ExamplePlayer"))
		{
			event.setDeathMessage("ExamplePlayer planted his face into the dirt.");
			event.setKeepLevel(true);
			event.getDrops().clear();
			event.getDrops().add(new ItemStack(Material.MELON_BLOCK));
		}
	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event)
	{
		Player player = event.getPlayer();

		if (player.isOp())
		{
			if (plugin.updateAvailable)
			{
				player.sendMessage(ChatColor.GRAY + "AlsaraCensor v" + plugin.updateFullVersion + " (rev" + plugin.updateVersion + ") is available for download, please visit the official thread for more details!");
				player.sendMessage(ChatColor.YELLOW + "Notes: " + ChatColor.WHITE + plugin.updateNotes);
			}
			else if (plugin.updateEpic)
				player.sendMessage(ChatColor.GRAY + "You are running AlsaraCensor v" + plugin.getDescription().getVersion() + ", which is currently not our latest recommended build.");
		}
	}

	@EventHandler
	public void onPlayerLogin(PlayerLoginEvent event)
	{
		Player player = event.getPlayer();
		
		// The check runs on its own thread so the network read does not hold up login; the join
		// that follows may still see the fields from the previous check.
		if (player.isOp())
			new Thread()
			{
				public void run()
				{
					try
					{
						plugin.checkUpdate();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}.start();
	}

	@EventHandler
	public void onPlayerChat(PlayerChatEvent event)
	{
		String origMessage = event.getMessage();

		if (!plugin.getConfig().getBoolean("AlsaraCensor.enable"))
			return;

		Player player = event.getPlayer();

		// Operators skip the censor only when allowOp is true, while the AlsaraCensor.bypass
		// permission skips it in every case.
		if ((plugin.getConfig().getBoolean("AlsaraCensor.allowOp") && player.isOp()) || player.hasPermission("AlsaraCensor.bypass"))
			return;

		int playerNum = plugin.getPlayerConfig().getInt("players." + player.getName() + ".censor");

		// A mute threshold of 0 turns muting off. With a threshold of 3, a player whose stored
		// tally has reached 3 has every message cancelled until their profile is reset.
		if (!player.hasPermission("AlsaraCensor.bypass.mute") && playerNum >= plugin.getConfig().getInt("AlsaraCensor.action.mute") && plugin.getConfig().getInt("AlsaraCensor.action.mute") != 0)
		{
			player.sendMessage(ChatColor.GRAY + plugin.getConfig().getString("AlsaraCensor.action.muteMessage"));
			event.setCancelled(true);

			return;
		}

		int count = 0;
		String message = event.getMessage();

		// Counts list entries found anywhere in the message, case-sensitively. Each entry adds at
		// most one, however often it appears, and duplicate entries each add one.
		for (Object s : plugin.getCensorList())
		{
			if (message.contains(s.toString()))
				count++;
		}

		if (count > 0)
		{
			if (plugin.getConfig().getBoolean("AlsaraCensor.log"))
			{			
				try
				{
					// Appends to a log in the server's working directory and records the message
					// as typed, before any masking.
					FileWriter fstream = new FileWriter("./server.mcensor.log", true);
					BufferedWriter out = new BufferedWriter(fstream);

					DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date = new Date();
					
					out.append(dateFormat.format(date) + " [CHAT] <" + player.getName() + "> " + origMessage + "\n");
					out.close();
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}
			}

			// An empty censor character cancels the whole message instead of masking it; a longer
			// string replaces every masked letter.
			if (plugin.getConfig().getString("AlsaraCensor.char").length() > 0)
				event.setMessage(message.replaceAll(plugin.censor(plugin.getCensorList().toArray()), Matcher.quoteReplacement(plugin.getConfig().getString("AlsaraCensor.char"))));
			else
				event.setCancelled(true);

			if (plugin.getConfig().getString("AlsaraCensor.message").length() > 0)
				player.sendMessage(ChatColor.GRAY + plugin.getConfig().getString("AlsaraCensor.message").replace("{player}", player.getDisplayName()).replace("{count}", "" + count));

			String playerPath = "players." + player.getName();
			// The tally grows by the number of matched entries and is written to disk after every
			// censored message.
			int newCount = count + plugin.getPlayerConfig().getInt(playerPath + ".censor");

			plugin.getPlayerConfig().set(playerPath + ".censor", newCount);

			try
			{
				plugin.getPlayerConfig().save(plugin.getPlayerConfigFile());
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
