// Bukkit API stand-in (no server here).
package org.bukkit.command;

public class Command {
    private final String usage;
    private final String permission;
    private CommandExecutor executor;

    public Command(String usage, String permission) {
        this.usage = usage;
        this.permission = permission;
    }

    public String getUsage() { return usage; }
    public String getPermission() { return permission; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    public boolean execute(CommandSender sender, String label, String[] args) {
        // Throws without an executor; Bukkit falls back to the plugin.
        return executor.onCommand(sender, this, label, args);
    }
}
