// Bukkit API stand-in (no server here).
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerTeleportEvent extends PlayerMoveEvent {
    public enum TeleportCause { PLUGIN }

    /**
     * Cause ignored, unlike Bukkit's getCause.
     */
    public PlayerTeleportEvent(Player player, Location from, Location to, TeleportCause cause) { super(player, from, to); }
}
