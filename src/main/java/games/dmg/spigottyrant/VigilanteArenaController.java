/*
 * Runs as a repeating task and as an event listener, running one boss fight at a time for the
 * vacant Vigilante role. Each run syncs with the configured arena: it ends the fight when the
 * location changes or its world is missing, and draws the boundary. It also clears other mobs,
 * keeps a boss alive while the role is open, and aims the boss at a valid challenger or drops the
 * challenger. Movement and teleport events admit the first eligible player who enters while a boss
 * exists, then raise the barrier, and push everyone else back out. A boss killed by that
 * challenger hands the role over through the succession service and saves state.
 */
package games.dmg.spigottyrant;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Thin Bukkit lifecycle around the arena policy and state transfer. The arena admits one
 * challenger at a time; other entrants are returned outside by the movement events.
 */
public final class VigilanteArenaController implements Listener, Runnable {
    /**
     * This scoreboard tag lets spawnBoss find and remove bosses that bossId no longer tracks.
     */
    private static final String BOSS_TAG = "spigottyrant-vigilante-boss";

    private final TyrantStateManager stateManager;
    private final Server server;
    private final ArenaLocationStore locations;
    private final PluginSettings settings;
    private final VigilanteArenaSuccessionService succession = new VigilanteArenaSuccessionService();
    private final VigilanteArenaBarrier barrier = new VigilanteArenaBarrier();
    /**
     * Holds players being teleported by bounce. enforcePosition ignores them so the teleport event
     * fired by bounce is not checked again.
     */
    private final Set<UUID> relocating = new HashSet<>();

    /**
     * Null while no boss is tracked; run spawns one when the role is open.
     */
    private UUID bossId;
    /**
     * The single admitted challenger, or null when the arena is free for the next eligible
     * entrant.
     */
    private UUID challengerId;
    /**
     * True only inside world.spawn, so that onCreatureSpawn lets the boss appear inside the arena.
     */
    private boolean spawningBoss;
    /**
     * The open state from the previous run, used to announce a vacancy only when the role becomes
     * open.
     */
    private boolean wasOpen;
    /**
     * Limits the missing-location warning to once until a run finds the arena's world loaded.
     */
    private boolean warnedMissingLocation;
    /**
     * The arena seen on the previous run, used to notice that the location has been moved.
     */
    private ArenaLocation observedLocation;

    public VigilanteArenaController(
            TyrantStateManager stateManager,
            Server server,
            ArenaLocationStore locations,
            PluginSettings settings
    ) {
        this.stateManager = stateManager;
        this.server = server;
        this.locations = locations;
        this.settings = settings;
    }

    @Override
    public void run() {
        Optional<ArenaLocation> configured = locations.location();
        // With no arena configured, any fight and boss are removed and the open-edge tracking
        // restarts, so a vacancy is announced again once a location appears.
        if (configured.isEmpty()) {
            closeFight();
            observedLocation = null;
            warnIfOpenWithoutLocation();
            wasOpen = false;
            return;
        }

        ArenaLocation arena = configured.orElseThrow();
        // Moving the arena removes the old boss and barrier, so a new boss spawns at the new
        // centre.
        if (observedLocation != null && !observedLocation.equals(arena)) closeFight();
        observedLocation = arena;

        World world = server.getWorld(arena.worldName());
        // An unloaded or unknown world is treated like a missing location, but observedLocation is
        // kept.
        if (world == null) {
            closeFight();
            warnIfOpenWithoutLocation();
            wasOpen = false;
            return;
        }
        warnedMissingLocation = false;
        drawBoundary(world, arena);
        removeOtherMobs(world, arena);

        boolean open = VigilanteArenaPolicy.isOpen(stateManager.game());
        // Announces only on the change from closed to open, not on every run.
        if (open && !wasOpen) announceVacancy(arena);
        wasOpen = open;
        if (!open) {
            closeFight();
            return;
        }

        Zombie boss = boss(world);
        // Spawns a boss when none is tracked, or when the tracked one is dead, gone, or in another
        // world.
        if (boss == null) boss = spawnBoss(world, arena);
        boss.setFireTicks(0); // keep the boss from burning
        // A boss that has wandered outside the arena is put back at the centre.
        if (!contains(arena, boss.getLocation())) boss.teleport(toBukkit(world, arena));

        Player challenger = challengerId == null ? null : server.getPlayer(challengerId);
        if (challenger == null || challenger.isDead() || !contains(arena, challenger.getLocation())
                || !VigilanteArenaPolicy.isEligible(stateManager.game(), playerState(challenger))) {
            // A challenger who is offline, dead, outside, or no longer eligible loses the fight;
            // resetFight heals and recentres the boss.
            if (challengerId != null) resetFight();
            boss.setTarget(null);
        } else {
            boss.setTarget(challenger);
        }

        // Return any non-challenger who is already standing inside the arena.
        for (Player player : world.getPlayers()) enforcePosition(player, null, player.getLocation());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        // Moves that only turn the head or change height are not checked.
        if (event.getTo() != null && movedHorizontally(event.getFrom(), event.getTo())
                && enforcePosition(event.getPlayer(), event.getFrom(), event.getTo())) {
            // bounce has already teleported the player, so the original move is cancelled.
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onTeleport(PlayerTeleportEvent event) {
        if (event.getTo() != null && enforcePosition(event.getPlayer(), event.getFrom(), event.getTo())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onRespawn(PlayerRespawnEvent event) {
        // Respawns inside the arena are moved to a spot outside it.
        Optional<ArenaLocation> configured = locations.location();
        // Respawn points outside the arena, or with no arena configured, are left alone.
        if (configured.isEmpty() || !contains(configured.orElseThrow(), event.getRespawnLocation())) return;
        event.setRespawnLocation(outside(configured.orElseThrow(), event.getRespawnLocation()));
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerDeath(PlayerDeathEvent event) {
        if (event.getEntity().getUniqueId().equals(challengerId)) resetFight();
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        if (event.getPlayer().getUniqueId().equals(challengerId)) resetFight();
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        // Only players who are eligible at the moment they join are told about the open role.
        if (!VigilanteArenaPolicy.isOpen(stateManager.game())) return;
        PlayerState state = playerState(event.getPlayer());
        locations.location()
                .filter(location -> VigilanteArenaPolicy.isEligible(stateManager.game(), state))
                .ifPresent(location -> event.getPlayer().sendMessage(vacancyMessage(location)));
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        Optional<ArenaLocation> configured = locations.location();
        // Every creature spawn inside the arena is cancelled except the boss, whose spawn event
        // fires while spawningBoss is set.
        if (!spawningBoss && configured.isPresent()
                && contains(configured.orElseThrow(), event.getLocation())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCombust(EntityCombustEvent event) {
        // The boss must not burn; run also zeroes its fire ticks each pass.
        if (event.getEntity().getUniqueId().equals(bossId)) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onTarget(EntityTargetLivingEntityEvent event) {
        if (!event.getEntity().getUniqueId().equals(bossId)) return;
        // The boss may only target the active challenger.
        Entity target = event.getTarget();
        // Clearing the target (null) is allowed; any other target except the challenger is
        // refused.
        if (target != null && (challengerId == null || !target.getUniqueId().equals(challengerId))) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        if (!event.getEntity().getUniqueId().equals(bossId)) return;
        Player attacker = attackingPlayer(event.getDamager());
        // Damage counts only from the challenger, directly or through a projectile they shot.
        if (attacker == null || challengerId == null || !attacker.getUniqueId().equals(challengerId)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onBossDeath(EntityDeathEvent event) {
        if (!event.getEntity().getUniqueId().equals(bossId)) return;
        // bossId is cleared first so a successful claim leaves no boss tracked.
        UUID defeatedBoss = bossId;
        bossId = null;

        Player killer = event.getEntity().getKiller();
        // The role passes only if the challenger dealt the kill and is still eligible.
        if (killer == null || challengerId == null || !killer.getUniqueId().equals(challengerId)
                || !VigilanteArenaPolicy.isEligible(stateManager.game(), playerState(killer))) {
            // bossId is restored so resetFight looks this entity up again. If it still counts as
            // alive it is healed and recentred; otherwise bossId becomes null and the next run
            // spawns a new boss.
            bossId = defeatedBoss; // reset the fight against the same boss
            resetFight();
            return;
        }
        assignVigilante(challengerId);
    }

    /**
     * Removes the boss and barrier, for use when the arena stops being managed.
     */
    public void close() {
        closeFight();
    }

    /**
     * Returns true when the caller should cancel the movement because the player was bounced. The
     * challenger is never bounced; other players are bounced only when the destination lies inside
     * the arena.
     */
    private boolean enforcePosition(Player player, Location from, Location to) {
        Optional<ArenaLocation> configured = locations.location();
        // Skips players in the middle of a bounce so their plugin teleport is not cancelled.
        if (configured.isEmpty() || relocating.contains(player.getUniqueId())) return false;
        ArenaLocation arena = configured.orElseThrow();
        boolean inside = contains(arena, to);

        if (player.getUniqueId().equals(challengerId)) {
            if (!inside) resetFight(); // leaving the arena forfeits; reset instead of bouncing
            return false;
        }
        // Any non-challenger heading to a point outside the arena may move freely.
        if (!inside) return false;

        PlayerState state = playerState(player);
        // A player is admitted only when there is no challenger, a boss is tracked, and the player
        // is eligible; the first such entrant takes the slot.
        if (challengerId == null && bossId != null
                && VigilanteArenaPolicy.isEligible(stateManager.game(), state)) {
            challengerId = player.getUniqueId();
            World world = server.getWorld(arena.worldName());
            if (world != null) {
                // The barrier is built before the boss is reset, so only the admitted challenger
                // is inside the ring.
                barrier.build(world, arena, settings.vigilanteArenaRadiusBlocks());
                Zombie boss = boss(world);
                if (boss != null) {
                    boss.setHealth(settings.vigilanteBossHealth());
                    boss.teleport(toBukkit(world, arena));
                    boss.setTarget(player);
                }
            }
            player.sendMessage(ChatColor.GOLD + "Defeat the arena boss to become Vigilante!");
            // The admitted player's move is allowed to complete.
            return false;
        }
        bounce(player, from, to, arena);
        return true;
    }

    private void bounce(Player player, Location from, Location attempted, ArenaLocation arena) {
        // Sends the player back to where they came from if that spot was outside; otherwise, for
        // example on a respawn or a teleport starting inside, to a computed spot outside.
        Location destination = from != null && !contains(arena, from) ? from.clone() : outside(arena, attempted);
        relocating.add(player.getUniqueId());
        // The finally block makes sure the player leaves relocating even if the teleport throws.
        try {
            player.teleport(destination, PlayerTeleportEvent.TeleportCause.PLUGIN);
        } finally {
            relocating.remove(player.getUniqueId());
        }
        player.sendMessage(ChatColor.RED + "Only the active challenger may enter the arena.");
    }

    /**
     * Ends only the challenge and keeps the boss for the next challenger, unlike closeFight, which
     * removes the boss.
     */
    private void resetFight() {
        challengerId = null;
        barrier.clear();
        Optional<ArenaLocation> configured = locations.location();
        if (configured.isEmpty()) return;

        World world = server.getWorld(configured.orElseThrow().worldName());
        Zombie boss = world == null ? null : boss(world);
        // A missing or dead boss is forgotten so run spawns a fresh one.
        if (boss == null || boss.isDead()) {
            bossId = null;
        } else {
            boss.setHealth(settings.vigilanteBossHealth());
            boss.teleport(toBukkit(world, configured.orElseThrow()));
            boss.setTarget(null);
        }
    }

    /**
     * Ends the fight and removes the boss entity; the next open run spawns a new one.
     */
    private void closeFight() {
        challengerId = null;
        barrier.clear();
        if (bossId != null) {
            Entity entity = server.getEntity(bossId);
            if (entity != null) entity.remove();
            bossId = null;
        }
    }

    private Zombie spawnBoss(World world, ArenaLocation arena) {
        // Remove stale tagged bosses first so they do not accumulate.
        for (Entity entity : world.getEntities()) {
            if (entity.getScoreboardTags().contains(BOSS_TAG)) entity.remove();
        }
        // Set before spawning and cleared in finally, so an exception cannot leave arena spawns
        // unblocked.
        spawningBoss = true;
        try {
            // The consumer configures the zombie before it is added to the world.
            Zombie boss = world.spawn(toBukkit(world, arena), Zombie.class, zombie -> {
                zombie.setAdult();
                zombie.setCustomName(ChatColor.DARK_RED + "Vigilante's Trial");
                zombie.setCustomNameVisible(true);
                zombie.setRemoveWhenFarAway(false);
                zombie.setCanPickupItems(false);
                zombie.addScoreboardTag(BOSS_TAG);
                // Max health is raised before setHealth, because Bukkit rejects health above the
                // maximum.
                setAttribute(zombie, Attribute.MAX_HEALTH, settings.vigilanteBossHealth());
                setAttribute(zombie, Attribute.ATTACK_DAMAGE, settings.vigilanteBossDamage());
                setAttribute(zombie, Attribute.ARMOR, settings.vigilanteBossArmor());
                zombie.setHealth(settings.vigilanteBossHealth());
            });
            bossId = boss.getUniqueId();
            return boss;
        } finally {
            spawningBoss = false;
        }
    }

    /**
     * Returns the tracked boss only if its entity is loaded, is a Zombie in the given world, and
     * is not dead; otherwise null.
     */
    private Zombie boss(World world) {
        if (bossId == null) return null;
        Entity entity = server.getEntity(bossId);
        return entity instanceof Zombie zombie && entity.getWorld().equals(world) && !zombie.isDead()
                ? zombie : null;
    }

    /**
     * Claims the role against a snapshot of state; an IllegalStateException means the winner is no
     * longer eligible.
     */
    private void assignVigilante(UUID playerId) {
        LifecycleState assigned;
        try {
            assigned = succession.claim(stateManager.snapshot(), playerId);
        } catch (IllegalStateException exception) {
            resetFight(); // also ends the challenge if the player became ineligible while fighting
            return;
        }
        // The new state is installed and then saved before players are told.
        stateManager.replaceState(assigned);
        stateManager.saveIfDirty();
        // bossId is already null from onBossDeath, so the closed role leaves no boss tracked.
        challengerId = null;
        barrier.clear();
        // Falls back to the UUID text when the winner is not online.
        String name = Optional.ofNullable(server.getPlayer(playerId)).map(Player::getName).orElse(playerId.toString());
        String message = ChatColor.YELLOW + name + " defeated the arena boss and is the Vigilante!";
        server.getOnlinePlayers().forEach(player -> player.sendMessage(message));
    }

    /**
     * Sends the vacancy message only to online players who are eligible.
     */
    private void announceVacancy(ArenaLocation arena) {
        String message = vacancyMessage(arena);
        for (Player player : server.getOnlinePlayers()) {
            PlayerState state = playerState(player);
            if (VigilanteArenaPolicy.isEligible(stateManager.game(), state)) player.sendMessage(message);
        }
    }

    private void warnIfOpenWithoutLocation() {
        // Warns only while the role is open, and only once until warnedMissingLocation is reset.
        if (!VigilanteArenaPolicy.isOpen(stateManager.game()) || warnedMissingLocation) return;
        warnedMissingLocation = true;
        server.getConsoleSender().sendMessage(ChatColor.RED
                + "The Vigilante role is vacant, but no valid arena location is configured. Use /tyrantadmin arena set.");
        for (Player player : server.getOnlinePlayers()) {
            if (player.hasPermission("spigottyrant.admin")) {
                player.sendMessage(ChatColor.RED + "The Vigilante arena location is not configured.");
            }
        }
    }

    private String vacancyMessage(ArenaLocation arena) {
        return ChatColor.YELLOW + "The Vigilante position is open! Challenge the boss in " + arena.display() + ".";
    }

    private void removeOtherMobs(World world, ArenaLocation arena) {
        Location center = toBukkit(world, arena);
        double radius = settings.vigilanteArenaRadiusBlocks();
        // The query box uses the world's maximum height as its vertical extent to cover every y;
        // contains then keeps only mobs truly inside the arena.
        for (Entity entity : world.getNearbyEntities(center, radius, world.getMaxHeight(), radius)) {
            if (entity instanceof Mob && !entity.getUniqueId().equals(bossId) && contains(arena, entity.getLocation())) {
                entity.remove();
            }
        }
    }

    private void drawBoundary(World world, ArenaLocation arena) {
        // Particles are skipped while the barrier stands, because the blocks already mark the
        // edge.
        if (barrier.active()) return; // barrier blocks are the boundary during an active challenge
        double radius = settings.vigilanteArenaRadiusBlocks();
        // 48 END_ROD particles, one block above the centre height, evenly spaced by 2π/48 radians.
        for (int i = 0; i < 48; i++) {
            double angle = Math.PI * 2 * i / 48;
            Location point = new Location(world, arena.x() + Math.cos(angle) * radius,
                    arena.y() + 1, arena.z() + Math.sin(angle) * radius);
            world.spawnParticle(Particle.END_ROD, point, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    private boolean contains(ArenaLocation arena, Location location) {
        // A location with no world always counts as outside.
        World world = location.getWorld();
        return world != null && ArenaGeometry.contains(arena, settings.vigilanteArenaRadiusBlocks(),
                world.getName(), location.getX(), location.getY(), location.getZ());
    }

    /**
     * Starts from the point ArenaGeometry gives outside the radius, then looks for a spot to
     * stand: passable feet and head with a solid block below. Offsets are tried in the order 0,
     * +1, −1, … ±8, so a preferred y of 64 checks 64, 65, 63, 66, 62 and so on down to 56. If the
     * arena's world is not loaded, the attempted location is returned unchanged.
     */
    private Location outside(ArenaLocation arena, Location attempted) {
        ArenaPoint point = ArenaGeometry.outside(arena, settings.vigilanteArenaRadiusBlocks(),
                attempted.getX(), attempted.getY(), attempted.getZ());
        World world = server.getWorld(arena.worldName());
        if (world == null) return attempted;
        int x = (int) Math.floor(point.x());
        int z = (int) Math.floor(point.z());
        int preferredY = (int) Math.floor(point.y());
        for (int offset = 0; offset <= 8; offset++) {
            int[] candidates = offset == 0
                    ? new int[]{preferredY}
                    : new int[]{preferredY + offset, preferredY - offset};
            for (int y : candidates) {
                // y above the minimum height keeps y−1 inside the world, and y+1 below the maximum
                // keeps the head block inside it.
                if (y > world.getMinHeight() && y + 1 < world.getMaxHeight()
                        && world.getBlockAt(x, y, z).isPassable()
                        && world.getBlockAt(x, y + 1, z).isPassable()
                        && !world.getBlockAt(x, y - 1, z).isPassable()) {
                    return new Location(world, x + 0.5, y, z + 0.5, attempted.getYaw(), attempted.getPitch());
                }
            }
        }
        // Without a standing spot, uses the block above the highest block, clamped to one above
        // the minimum height and two below the maximum.
        int surfaceY = Math.min(world.getMaxHeight() - 2, Math.max(world.getMinHeight() + 1,
                world.getHighestBlockYAt(x, z) + 1));
        return new Location(world, x + 0.5, surfaceY, z + 0.5, attempted.getYaw(), attempted.getPitch());
    }

    /**
     * Uses the stored state when present and otherwise asks stateManager.player with the player's
     * id and name.
     */
    private PlayerState playerState(Player player) {
        PlayerState existing = stateManager.players().get(player.getUniqueId());
        return existing == null ? stateManager.player(player.getUniqueId(), player.getName()) : existing;
    }

    private static Location toBukkit(World world, ArenaLocation arena) {
        return new Location(world, arena.x(), arena.y(), arena.z(), arena.yaw(), arena.pitch());
    }

    private static Player attackingPlayer(Entity damager) {
        if (damager instanceof Player player) return player;
        if (damager instanceof Projectile projectile && projectile.getShooter() instanceof Player player) return player;
        return null;
    }

    private static void setAttribute(Zombie zombie, Attribute attribute, double value) {
        if (zombie.getAttribute(attribute) != null) zombie.getAttribute(attribute).setBaseValue(value);
    }

    private static boolean movedHorizontally(Location from, Location to) {
        // Worlds are compared by reference, so any other world object counts as movement.
        return from.getWorld() != to.getWorld() || from.getX() != to.getX() || from.getZ() != to.getZ();
    }
}
