/*
 * Places a temporary ring of barrier blocks, three high, at the arena edge, and undoes it later.
 * build samples points around the circle and turns only air blocks into barriers, recording each
 * block's prior data by location. clear writes that data back and allows another build. While
 * built, further build calls do nothing, even with a different centre or radius.
 */
package games.dmg.spigottyrant;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;

/**
 * Temporary ring of barrier blocks placed when a challenge begins. Only air blocks are replaced,
 * and their original data is restored by {@link #clear()}.
 */
final class VigilanteArenaBarrier {
    /**
     * Insertion-ordered, so clear restores blocks in the order they were placed.
     */
    private final Map<Location, BlockData> replaced = new LinkedHashMap<>();
    private boolean built;

    void build(World world, ArenaLocation center, double radius) {
        if (built) return;
        built = true;

        // About two samples per block of circumference, at least 64. Radius 10: ceil(2π·10·2) =
        // ceil(125.66) = 126 samples. Radius 5: ceil(62.8) = 63, which is raised to 64.
        int samples = Math.max(64, (int) Math.ceil(Math.PI * 2 * radius * 2));
        int baseY = (int) Math.floor(center.y());
        for (int i = 0; i < samples; i++) {
            double angle = Math.PI * 2 * i / samples;
            int x = (int) Math.floor(center.x() + Math.cos(angle) * radius);
            int z = (int) Math.floor(center.z() + Math.sin(angle) * radius);
            // Covers the block at the floor of the centre's y and the two blocks above it.
            for (int y = baseY; y < baseY + 3; y++) {
                Block block = world.getBlockAt(x, y, z);
                Location location = block.getLocation();
                // Neighbouring samples often floor to the same block. The containsKey check stops
                // the block's original data being overwritten with the barrier's data on a second
                // visit.
                if (!replaced.containsKey(location) && isAir(block.getType())) {
                    replaced.put(location, block.getBlockData().clone());
                    // The false argument skips the physics update when the barrier is placed.
                    block.setType(Material.BARRIER, false);
                }
            }
        }
    }

    void clear() {
        for (Map.Entry<Location, BlockData> entry : replaced.entrySet()) {
            Location location = entry.getKey();
            World world = location.getWorld();
            // A block whose world is no longer loaded is skipped, but its entry is still dropped
            // below.
            if (world != null) world.getBlockAt(location).setBlockData(entry.getValue(), false);
        }
        replaced.clear();
        built = false;
    }

    boolean active() {
        return built;
    }

    private static boolean isAir(Material material) {
        return material == Material.AIR
                || material == Material.CAVE_AIR
                || material == Material.VOID_AIR;
    }
}
