/*
 * Plain x, y, z result of ArenaGeometry.outside, with no Bukkit types.
 */
package games.dmg.spigottyrant;

public record ArenaPoint(double x, double y, double z) {
}
