package games.dmg.spigottyrant;

/** Bukkit-free arena shape: a circle around the centre, as high as the world. */
public final class ArenaGeometry {
    private ArenaGeometry() {}

    public static boolean contains(ArenaLocation arena, double radius, String worldName, double x, double y, double z) {
        return arena.worldName().equals(worldName) && Math.hypot(x - arena.x(), z - arena.z()) <= radius;
    }

    /** One block past the edge, on the ray from the centre; from the centre itself, east. */
    public static ArenaPoint outside(ArenaLocation arena, double radius, double x, double y, double z) {
        double dx = x - arena.x();
        double dz = z - arena.z();
        double distance = Math.hypot(dx, dz);
        if (distance == 0) return new ArenaPoint(arena.x() + radius + 1, y, arena.z());
        double scale = (radius + 1) / distance;
        return new ArenaPoint(arena.x() + dx * scale, y, arena.z() + dz * scale);
    }
}
