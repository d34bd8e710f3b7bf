// Bukkit API stand-in (no server here).
package org.bukkit;

public enum Material {
    AIR, CAVE_AIR, VOID_AIR, BARRIER, STONE
}
