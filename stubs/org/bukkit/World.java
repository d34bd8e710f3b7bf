// Bukkit API stand-in (no server here).
package org.bukkit;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.entity.CreatureSpawnEvent;

/** Stone below GROUND, air above, but for the blocks set. */
public class World {
    public static final int GROUND = 64;
    private final Server server;
    private final String name;
    private final Map<Location, BlockData> placed = new HashMap<>();
    private int particles;

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
        server.worlds.put(name, this);
    }

    public String getName() { return name; }
    public Server getServer() { return server; }
    /**
     * Fixed for every world here; on a server these depend on the world's dimension.
     */
    public int getMinHeight() { return -64; }
    public int getMaxHeight() { return 320; }
    public int getParticleCount() { return particles; }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(new Location(this, x, y, z), placed);
    }

    public Block getBlockAt(Location location) {
        return getBlockAt((int) Math.floor(location.getX()), (int) Math.floor(location.getY()), (int) Math.floor(location.getZ()));
    }

    public int getHighestBlockYAt(int x, int z) {
        int y = getMaxHeight() - 1;
        while (y > getMinHeight() && getBlockAt(x, y, z).isPassable()) y--;
        return y;
    }

    public List<Entity> getEntities() {
        return server.present().filter(entity -> entity.getWorld() == this).toList();
    }

    public List<Player> getPlayers() {
        return getEntities().stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    public Collection<Entity> getNearbyEntities(Location center, double x, double y, double z) {
        return getEntities().stream().filter(entity -> Math.abs(entity.getLocation().getX() - center.getX()) <= x
                && Math.abs(entity.getLocation().getY() - center.getY()) <= y
                && Math.abs(entity.getLocation().getZ() - center.getZ()) <= z).toList();
    }

    /** Only zombies are spawned here. */
    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function) {
        T entity = type.cast(new Zombie(location));
        function.accept(entity);
        CreatureSpawnEvent event = new CreatureSpawnEvent((LivingEntity) entity);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) entity.remove();
        else server.entities.add(entity);
        return entity;
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra) {
        // Only adds count to the tally read by getParticleCount and ignores the other arguments;
        // on a server the particles are sent to players nearby.
        particles += count;
    }
}
