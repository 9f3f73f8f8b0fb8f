// Plain stand-in for the Bukkit API of a Minecraft server.
package org.bukkit;

public class World {
	public boolean createExplosion(Location location, float power)
	{
		// Only prints; Bukkit's World makes a real explosion.
		System.out.println("Explosion at " + location.x() + " " + location.y() + " " + location.z() + " with power " + power);
		return true;
	}
}
