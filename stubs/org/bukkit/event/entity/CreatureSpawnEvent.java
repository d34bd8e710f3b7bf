// Bukkit API stand-in (no server here).
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;

public class CreatureSpawnEvent extends EntityEvent {
    public CreatureSpawnEvent(LivingEntity entity) { super(entity); }

    public Location getLocation() { return getEntity().getLocation(); }
}
