/*
 * Saves the one arena location to arena.yml in the data folder and reads it back once, in the
 * constructor. set writes the whole file before it updates the held value, so if saving throws,
 * location() still returns the previous arena.
 */
package games.dmg.spigottyrant;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Optional;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/** Kept in memory: every move asks for it. */
public final class ArenaLocationStore {
    private final File file;
    private Optional<ArenaLocation> location;

    public ArenaLocationStore(File dataFolder) {
        file = new File(dataFolder, "arena.yml");
        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        // Only the world key decides whether an arena exists; absent coordinates or angles read as
        // 0 through getDouble.
        location = Optional.ofNullable(config.getString("world")).map(world -> new ArenaLocation(world,
                config.getDouble("x"), config.getDouble("y"), config.getDouble("z"),
                (float) config.getDouble("yaw"), (float) config.getDouble("pitch")));
    }

    public Optional<ArenaLocation> location() {
        return location;
    }

    public void set(ArenaLocation arena) {
        // A fresh configuration replaces the file's whole content, so no stale keys remain.
        FileConfiguration config = new YamlConfiguration();
        config.set("world", arena.worldName());
        config.set("x", arena.x());
        config.set("y", arena.y());
        config.set("z", arena.z());
        config.set("yaw", arena.yaw());
        config.set("pitch", arena.pitch());
        try {
            config.save(file);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        location = Optional.of(arena);
    }
}
