/*
 * Shares one TyrantStateManager and one ArenaLocationStore between the arena controller and the
 * death handler. The controller runs both as an event listener and as a repeating task. The death
 * handler passes the current snapshot through TyrantSuccessionService, stores and saves the
 * result, and announces the new or pending Tyrant. On disable the controller is closed before
 * unsaved state is written.
 */
package games.dmg.spigottyrant;

import java.time.Instant;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.random.RandomGenerator;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.plugin.java.JavaPlugin;

/** Runs the Vigilante arena, replaces a dead Tyrant and handles /tyrantadmin. */
public final class SpigotTyrantPlugin extends JavaPlugin implements Listener, CommandExecutor {
    private TyrantStateManager stateManager;
    private ArenaLocationStore locations;
    private VigilanteArenaController controller;
    private TyrantSuccessionService tyrantSuccession;

    @Override
    public void onEnable() {
        // Copies the bundled config.yml only when the data folder has none, so an edited file is
        // kept.
        saveDefaultConfig();
        PluginSettings settings = PluginSettings.from(getConfig());
        stateManager = new TyrantStateManager(getDataFolder());
        locations = new ArenaLocationStore(getDataFolder());
        tyrantSuccession = new TyrantSuccessionService(new RoleCandidateSelector(),
                settings.activityWindow(), settings.pendingTimeout(), RandomGenerator.getDefault());
        controller = new VigilanteArenaController(stateManager, getServer(), locations, settings);
        getServer().getPluginManager().registerEvents(controller, this);
        // A 20-tick delay and period run the controller about once per second, the first time one
        // second after enabling.
        getServer().getScheduler().runTaskTimer(this, controller, 20L, 20L);
        getServer().getPluginManager().registerEvents(this, this);
        // getCommand gives null unless tyrantadmin is declared in plugin.yml.
        getCommand("tyrantadmin").setExecutor(this);
    }

    @Override
    public void onDisable() {
        controller.close();
        stateManager.saveIfDirty();
    }

    /**
     * MONITOR runs after every other priority, once the outcome of the death is settled.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onTyrantDeath(PlayerDeathEvent event) {
        GameState game = stateManager.game();
        // An empty tyrantId never equals a present id, so while there is no Tyrant, no death
        // triggers succession.
        if (game.lifecycle() != GameLifecycle.RUNNING
                || !game.tyrantId().equals(Optional.of(event.getEntity().getUniqueId()))) return;
        // getKiller is null unless a player dealt the killing blow, which gives an empty killer.
        Optional<UUID> killerId = Optional.ofNullable(event.getEntity().getKiller()).map(Player::getUniqueId);
        Set<UUID> online = Set.copyOf(getServer().getOnlinePlayers().stream().map(Player::getUniqueId).toList());
        // Succession returns a whole new state built from the snapshot; saving at once puts the
        // new Tyrant into state.yml.
        stateManager.replaceState(tyrantSuccession.succeed(stateManager.snapshot(), killerId, online, Instant.now()));
        stateManager.saveIfDirty();

        GameState next = stateManager.game();
        // A Tyrant who took the role wins the announcement over a pending pick; with neither,
        // nothing is broadcast.
        next.tyrantId().map(playerId -> name(playerId) + " is the new Tyrant!")
                .or(() -> next.pendingTyrant().map(pending -> name(pending.playerId())
                        + " is chosen as the next Tyrant and must come online to take the role."))
                .ifPresent(message -> getServer().getOnlinePlayers()
                        .forEach(player -> player.sendMessage(ChatColor.YELLOW + message)));
    }

    /** The server checks the permission from plugin.yml first, and shows the usage on false. */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Anything other than exactly arena set, in any letter case, returns false.
        if (args.length != 2 || !args[0].equalsIgnoreCase("arena") || !args[1].equalsIgnoreCase("set")) return false;
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only a player can set the arena location.");
            return true;
        }
        Location at = player.getLocation();
        // Position and facing are kept unrounded; only display floors them, so 0.5, 64, 0.5 shows
        // as 0, 64, 0.
        ArenaLocation arena = new ArenaLocation(at.getWorld().getName(), at.getX(), at.getY(), at.getZ(),
                at.getYaw(), at.getPitch());
        // If saving throws, the sender gets no confirmation and the held arena is unchanged.
        locations.set(arena);
        sender.sendMessage(ChatColor.GREEN + "Vigilante arena set to " + arena.display() + ".");
        return true;
    }

    /** An offline player is named by UUID. */
    private String name(UUID playerId) {
        return Optional.ofNullable(getServer().getPlayer(playerId)).map(Player::getName).orElse(playerId.toString());
    }
}
