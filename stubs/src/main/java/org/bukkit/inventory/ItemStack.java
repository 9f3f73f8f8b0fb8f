// Plain stand-in for the Bukkit API of a Minecraft server.
package org.bukkit.inventory;

import org.bukkit.Material;

public record ItemStack(Material type) {
}
