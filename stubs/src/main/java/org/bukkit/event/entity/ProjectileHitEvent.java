// Plain stand-in for the Bukkit API of a Minecraft server.
package org.bukkit.event.entity;

import org.bukkit.entity.Projectile;

public record ProjectileHitEvent(Projectile getEntity) {
}
