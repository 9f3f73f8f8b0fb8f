// Plain stand-in for the Bukkit API of a Minecraft server.
package org.bukkit.event.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent {
	private final Player player;
	/**
	 * Drops always start empty here; Bukkit fills them with what the player would drop.
	 */
	private final List<ItemStack> drops = new ArrayList<ItemStack>();
	private String deathMessage;
	private boolean keepLevel;

	public PlayerDeathEvent(Player player, String deathMessage)
	{
		this.player = player;
		this.deathMessage = deathMessage;
	}

	public Player getEntity()
	{
		return player;
	}

	public List<ItemStack> getDrops()
	{
		return drops;
	}

	public String getDeathMessage()
	{
		return deathMessage;
	}

	public void setDeathMessage(String deathMessage)
	{
		this.deathMessage = deathMessage;
	}

	public boolean getKeepLevel()
	{
		return keepLevel;
	}

	public void setKeepLevel(boolean keepLevel)
	{
		this.keepLevel = keepLevel;
	}
}
