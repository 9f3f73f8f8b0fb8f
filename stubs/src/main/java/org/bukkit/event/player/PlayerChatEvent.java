// Plain stand-in for the Bukkit API of a Minecraft server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerChatEvent {
	private final Player player;
	/**
	 * No format or recipients are kept here, unlike Bukkit's event.
	 */
	private String message;
	private boolean cancelled;

	public PlayerChatEvent(Player player, String message)
	{
		this.player = player;
		this.message = message;
	}

	public Player getPlayer()
	{
		return player;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public boolean isCancelled()
	{
		return cancelled;
	}

	public void setCancelled(boolean cancelled)
	{
		this.cancelled = cancelled;
	}
}
