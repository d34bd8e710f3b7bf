// Bukkit API stand-in (no server here).
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private double health;
    private Player killer;

    public LivingEntity(Location location) {
        super(location);
        health = 20;
        for (Attribute attribute : Attribute.values()) {
            // Every attribute exists here, base 0 but for max health; on a server missing
            // attributes give null and each type has its own bases.
            attributes.put(attribute, new AttributeInstance(attribute == Attribute.MAX_HEALTH ? health : 0));
        }
    }

    public AttributeInstance getAttribute(Attribute attribute) { return attributes.get(attribute); }
    public double getHealth() { return health; }
    public Player getKiller() { return killer; }
    /** No despawning or items here. */
    public void setRemoveWhenFarAway(boolean remove) {}
    public void setCanPickupItems(boolean pickup) {}

    public void setHealth(double health) {
        if (health < 0 || health > getAttribute(Attribute.MAX_HEALTH).getBaseValue()) {
            throw new IllegalArgumentException("health out of range: " + health);
        }
        this.health = health;
        if (health == 0 && !dead) {
            dead = true;
            callEvent(this instanceof Player player ? new PlayerDeathEvent(player) : new EntityDeathEvent(this));
        }
    }

    public void damage(double amount, Entity source) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(source, this);
        callEvent(event);
        if (event.isCancelled()) return;
        if (source instanceof Player player) killer = player;
        setHealth(Math.max(0, health - amount));
    }
}
