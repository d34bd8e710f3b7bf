/*
 * Typed copy of config.yml values, read once when the plug-in is enabled.
 */
package games.dmg.spigottyrant;

import java.time.Duration;

import org.bukkit.configuration.file.FileConfiguration;

public record PluginSettings(
        double vigilanteArenaRadiusBlocks,
        double vigilanteBossHealth,
        double vigilanteBossDamage,
        double vigilanteBossArmor,
        Duration activityWindow,
        Duration pendingTimeout
) {
    /**
     * Keys found neither in the file nor in its defaults read as 0; whole hours and minutes become
     * Durations, so activity-window-hours: 168 gives seven days and pending-timeout-minutes: 5
     * gives five minutes.
     */
    public static PluginSettings from(FileConfiguration config) {
        return new PluginSettings(
                config.getDouble("vigilante-arena-radius-blocks"),
                config.getDouble("vigilante-boss-health"),
                config.getDouble("vigilante-boss-damage"),
                config.getDouble("vigilante-boss-armor"),
                Duration.ofHours(config.getInt("activity-window-hours")),
                Duration.ofMinutes(config.getInt("pending-timeout-minutes"))
        );
    }
}
