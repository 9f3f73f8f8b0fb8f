// Plain stand-in for the Bukkit API of a Minecraft server.
package org.bukkit;

public enum Material {
	MELON_BLOCK
}
