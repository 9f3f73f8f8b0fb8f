// Plain stand-in for the Bukkit API of a Minecraft server.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public interface Projectile {
	LivingEntity getShooter();

	World getWorld();

	Location getLocation();
}
