// Bukkit API stand-in (no server here).
package org.bukkit.attribute;

public enum Attribute {
    MAX_HEALTH, ATTACK_DAMAGE, ARMOR
}
