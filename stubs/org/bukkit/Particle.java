// Bukkit API stand-in (no server here).
package org.bukkit;

public enum Particle {
    END_ROD
}
