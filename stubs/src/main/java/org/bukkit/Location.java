// Plain stand-in for the Bukkit API of a Minecraft server.
package org.bukkit;

public record Location(double x, double y, double z) {
}
