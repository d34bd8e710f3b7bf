// Bukkit API stand-in (no server here).
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.event.Event;

public class Entity {
    private final UUID uniqueId = UUID.randomUUID();
    private final Set<String> scoreboardTags = new HashSet<>();
    private Location location;
    private String customName;
    protected boolean dead;

    public Entity(Location location) { this.location = location; }

    public UUID getUniqueId() { return uniqueId; }
    public Location getLocation() { return location; }
    public World getWorld() { return location.getWorld(); }
    public Server getServer() { return getWorld().getServer(); }
    public boolean isDead() { return dead; }
    public void remove() { dead = true; }
    public Set<String> getScoreboardTags() { return scoreboardTags; }
    public boolean addScoreboardTag(String tag) { return scoreboardTags.add(tag); }
    public String getCustomName() { return customName; }
    public void setCustomName(String name) { customName = name; }
    public void setCustomNameVisible(boolean visible) {}
    /** No burning here; the host fires EntityCombustEvent. */
    public void setFireTicks(int ticks) {}

    public boolean teleport(Location to) {
        // Fires no event, even for a player; on a server a player's teleport fires
        // PlayerTeleportEvent.
        location = to;
        return true;
    }

    protected void callEvent(Event event) {
        getServer().getPluginManager().callEvent(event);
    }
}
