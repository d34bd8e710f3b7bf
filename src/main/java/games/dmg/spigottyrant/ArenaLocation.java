package games.dmg.spigottyrant;

/** Without Bukkit types, so it outlives the world it names. */
public record ArenaLocation(String worldName, double x, double y, double z, float yaw, float pitch) {
    public String display() {
        return worldName + " at " + (int) Math.floor(x) + ", " + (int) Math.floor(y) + ", " + (int) Math.floor(z);
    }
}
