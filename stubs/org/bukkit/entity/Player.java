// Bukkit API stand-in (no server here).
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/** Also the host's side: moves and the messages received. */
public class Player extends LivingEntity implements CommandSender {
    private final String name;
    private final List<String> received = new ArrayList<>();
    private boolean op;

    public Player(String name, Location location) {
        super(location);
        this.name = name;
    }

    public String getName() { return name; }

    @Override
    public void sendMessage(String message) { received.add(message); }

    /** The plug-in's permissions default to op. */
    @Override
    public boolean hasPermission(String permission) { return op; }

    /**
     * Any permission name gives the op flag, unlike Bukkit, where default-false permissions deny
     * even ops.
     */
    public void setOp(boolean op) { this.op = op; }
    public List<String> getReceivedMessages() { return received; }

    public boolean teleport(Location to, PlayerTeleportEvent.TeleportCause cause) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), to, cause);
        callEvent(event);
        return !event.isCancelled() && teleport(to);
    }

    public void move(Location to) {
        PlayerMoveEvent event = new PlayerMoveEvent(this, getLocation(), to);
        callEvent(event);
        if (!event.isCancelled()) teleport(to);
    }
}
