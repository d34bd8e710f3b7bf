// Bukkit API stand-in (no server here).
package org.bukkit.entity;

import org.bukkit.Location;

public class Zombie extends Mob {
    public Zombie(Location location) { super(location); }

    /** No baby zombies here. */
    public void setAdult() {}
}
