// Bukkit API stand-in (no server here).
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/** Also the host's side: loading the plug-in, players joining and quitting. */
public class Server {
    final Map<String, World> worlds = new HashMap<>();
    final List<Entity> entities = new ArrayList<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();

    public Server(File folder) { this.folder = folder; }

    public World getWorld(String name) { return worlds.get(name); }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public Command getPluginCommand(String name) { return commands.get(name); }

    public List<Player> getOnlinePlayers() {
        return entities.stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    public Player getPlayer(UUID playerId) {
        return getEntity(playerId) instanceof Player player ? player : null;
    }

    public Entity getEntity(UUID entityId) {
        return present().filter(entity -> entity.getUniqueId().equals(entityId)).findFirst().orElse(null);
    }

    /** Players stay while online, dead or not. */
    Stream<Entity> present() {
        return entities.stream().filter(entity -> entity instanceof Player || !entity.isDead());
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        // Matches the label as typed; Bukkit lowercases it first, so a capitalised label finds the
        // command there but not here.
        Command command = commands.get(words[0]);
        if (command == null) return false;
        if (command.getPermission() != null && !sender.hasPermission(command.getPermission())) {
            sender.sendMessage(ChatColor.RED + "You lack the permission for this command.");
        } else if (!command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            // The usage goes out as written; Bukkit replaces <command> in it with the label used
            // and sends each line separately.
            sender.sendMessage(command.getUsage());
        }
        return true;
    }

    /** From the plugin.yml on the classpath. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin() throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = Server.class.getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        }
        ((Map<String, Map<String, String>>) description.get("commands")).forEach((name, properties) ->
                commands.put(name, new Command(properties.get("usage"), properties.get("permission"))));
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + description.get("name")));
        return plugin;
    }

    public void join(Player player) {
        entities.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        entities.remove(player);
    }
}
