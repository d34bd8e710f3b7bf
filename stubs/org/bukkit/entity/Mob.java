// Bukkit API stand-in (no server here).
package org.bukkit.entity;

import org.bukkit.Location;

public class Mob extends LivingEntity {
    private LivingEntity target;

    public Mob(Location location) { super(location); }

    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
}
