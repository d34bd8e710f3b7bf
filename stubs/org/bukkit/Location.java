// Bukkit API stand-in (no server here).
package org.bukkit;

/** Immutable here, so clone() is the same value. */
public record Location(World world, double x, double y, double z, float yaw, float pitch) {
    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0, 0); }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }

    @Override
    public Location clone() {
        return this;
    }
}
