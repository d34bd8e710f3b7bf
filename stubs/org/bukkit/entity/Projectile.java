// Bukkit API stand-in (no server here).
package org.bukkit.entity;

public interface Projectile {
    Object getShooter();
}
