// Bukkit API stand-in (no server here).
package org.bukkit.block;

import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public class Block {
    private final Location location;
    private final Map<Location, BlockData> placed;

    public Block(Location location, Map<Location, BlockData> placed) {
        this.location = location;
        this.placed = placed;
    }

    public Location getLocation() { return location; }
    public Material getType() { return getBlockData().getMaterial(); }

    public BlockData getBlockData() {
        return placed.getOrDefault(location, new BlockData(location.getY() < World.GROUND ? Material.STONE : Material.AIR));
    }

    /** No physics here. */
    public void setBlockData(BlockData data, boolean applyPhysics) {
        placed.put(location, data.clone());
    }

    public void setType(Material type, boolean applyPhysics) {
        setBlockData(new BlockData(type), applyPhysics);
    }

    public boolean isPassable() {
        // Only air passes here; on a server, tall grass or open doors are passable too.
        return getType().name().endsWith("AIR");
    }
}
