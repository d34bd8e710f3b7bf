// Bukkit API stand-in (no server here).
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public class ConsoleCommandSender implements CommandSender {
    private final List<String> received = new ArrayList<>();

    @Override
    public void sendMessage(String message) {
        received.add(message);
        System.out.println("[console] " + message);
    }

    @Override
    public boolean hasPermission(String permission) { return true; }

    /**
     * Host-only; Bukkit's console keeps no such list.
     */
    public List<String> getReceivedMessages() { return received; }
}
