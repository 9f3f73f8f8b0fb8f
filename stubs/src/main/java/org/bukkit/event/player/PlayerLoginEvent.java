// Plain stand-in for the Bukkit API of a Minecraft server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public record PlayerLoginEvent(Player getPlayer) {
}
