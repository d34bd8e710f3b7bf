// Bukkit API stand-in (no server here).
package org.bukkit.event;

/** Every event here can be cancelled; on the server only the Cancellable ones can. */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
