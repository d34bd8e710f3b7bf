/*
 * Runs the plug-in end to end on a test Server, then checks the pure rules directly. Before each
 * test a fresh server and world are built, with a non-op Tyrant forty blocks east of the origin,
 * an op admin near the origin, and a state.yml that starts a running game with that Tyrant. The
 * helpers stack: enable loads the plug-in and joins players, enableWithArena also sets the arena
 * and ticks once, and challenge then walks the admin back in. stored rereads the saved state, so
 * assertions see the disk rather than the live manager.
 */
package games.dmg.spigottyrant;

import static java.util.Optional.empty;
import static java.util.Optional.of;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.IntFunction;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs in the stand-in server, a game running and the arena at 0.5, 64, 0.5; then the rules. */
final class SpigotTyrantTest {
    /**
     * Fixed clock for the rule tests; the end-to-end tests use the real clock instead.
     */
    private static final Instant NOW = Instant.parse("2026-12-17T12:00:00Z");
    /**
     * Small hand-made ids that sort as TYRANT, PLAYER, OTHER in the selector.
     */
    private static final UUID TYRANT = new UUID(0, 1);
    private static final UUID PLAYER = new UUID(0, 2);
    private static final UUID OTHER = new UUID(0, 3);
    private static final ArenaLocation ARENA = new ArenaLocation("world", 0, 64, 0, 0, 0);

    /**
     * JUnit makes a new folder for each test, so state and arena files never carry over.
     */
    @TempDir
    Path folder;
    /**
     * Assumed to be the plug-in's data folder, where it reads state.yml and arena.yml.
     */
    private Path data;
    private Server server;
    private World world;
    private JavaPlugin plugin;
    private Player tyrant;
    private Player admin;

    @BeforeEach
    void startGame() throws Exception {
        server = new Server(folder.toFile());
        world = new World(server, "world");
        tyrant = new Player("Tyrant", at(40, 0));
        admin = new Player("Admin", at(0.5, 0.5));
        // Op status passes the command's permission check and brings admin-only notices, which the
        // non-op Tyrant does not get.
        admin.setOp(true);
        data = Files.createDirectories(folder.resolve("plugins/SpigotTyrant"));
        // Only lifecycle and tyrant are written, so every other game key takes its loader default;
        // one test appends a vigilante line.
        Files.writeString(data.resolve("state.yml"), "lifecycle: RUNNING\ntyrant: " + tyrant.getUniqueId() + "\n");
    }

    private void enable(Player... joining) throws Exception {
        plugin = server.loadPlugin();
        server.getPluginManager().enablePlugin(plugin);
        for (Player player : joining) server.join(player);
    }

    /** The admin sets the arena where they stand and walks out; then the controller runs. */
    private void enableWithArena() throws Exception {
        enable(tyrant, admin);
        server.dispatchCommand(admin, "tyrantadmin arena set");
        // The admin leaves before the tick, and the tick opens the arena and spawns the boss.
        admin.move(at(30, 0));
        tick();
    }

    private Location at(double x, double z) {
        return new Location(world, x, World.GROUND, z);
    }

    private void tick() {
        // Twenty ticks run the controller's one-second timer exactly once.
        server.getScheduler().advance(20);
    }

    private Zombie boss() {
        return (Zombie) world.getEntities().stream().filter(Zombie.class::isInstance).findFirst().orElse(null);
    }

    /**
     * The boss is taken before the admin steps back to the centre, which makes the admin the
     * challenger.
     */
    private Zombie challenge() throws Exception {
        enableWithArena();
        Zombie boss = boss();
        admin.move(at(0.5, 0.5));
        return boss;
    }

    private Material barrier() {
        // x 10 on the ground is the eastern edge of the ring; two blocks up is the top of the
        // three-high barrier when the arena sits at ground level.
        return world.getBlockAt(10, World.GROUND + 2, 0).getType();
    }

    private TyrantStateManager stored() {
        // A new manager rereads state.yml, so assertions see only what was saved.
        return new TyrantStateManager(data.toFile());
    }

    private static boolean told(Player player, String text) {
        return player.getReceivedMessages().stream().anyMatch(message -> message.contains(text));
    }

    @Test
    void openArenaIsAnnouncedGuardedAndHoldsTheBoss() throws Exception {
        enableWithArena();
        assertTrue(told(admin, "open! Challenge the boss in world at 0, 64, 0."));
        // The current Tyrant is not told, while a player who joins later is.
        assertEquals(List.of(), tyrant.getReceivedMessages());
        Player joining = new Player("Joining", at(50, 0));
        server.join(joining);
        assertTrue(told(joining, "open!"));
        assertEquals(48, world.getParticleCount());

        Zombie boss = boss();
        assertEquals(200, boss.getHealth());
        assertEquals(10, boss.getAttribute(Attribute.ARMOR).getBaseValue());
        assertTrue(boss.getScoreboardTags().contains("spigottyrant-vigilante-boss"));
        assertTrue(boss.getCustomName().contains("Vigilante's Trial"));
        // Combustion of the boss is cancelled, so daylight cannot burn it.
        EntityCombustEvent burning = new EntityCombustEvent(boss);
        server.getPluginManager().callEvent(burning);
        assertTrue(burning.isCancelled());
        // Any other zombie spawned inside the arena is removed at once.
        assertTrue(world.spawn(at(3, 3), Zombie.class, zombie -> {}).isDead());
    }

    @Test
    void missingArenaWarnsConsoleAndAdminsOnce() throws Exception {
        enable(tyrant, admin);
        // Two ticks, yet only one warning each to the console and the admin; the non-op Tyrant
        // gets none.
        tick();
        tick();
        assertEquals(1, server.getConsoleSender().getReceivedMessages().size());
        assertEquals(1, admin.getReceivedMessages().size());
        assertEquals(List.of(), tyrant.getReceivedMessages());
    }

    @Test
    void adminSetsTheArenaForGoodAndOthersAreRefused() throws Exception {
        enableWithArena();
        assertTrue(told(admin, "Vigilante arena set to world at 0, 64, 0."));
        // A non-op is refused by the server's permission check, not by onCommand.
        server.dispatchCommand(tyrant, "tyrantadmin arena set");
        assertTrue(told(tyrant, "permission"));
        server.dispatchCommand(admin, "tyrantadmin arena");
        assertTrue(told(admin, "/tyrantadmin arena set"));
        server.dispatchCommand(server.getConsoleSender(), "tyrantadmin arena set");
        assertTrue(server.getConsoleSender().getReceivedMessages().get(0).contains("Only a player"));
        server.getPluginManager().disablePlugin(plugin);

        // A new server over the same folder must reload arena.yml and spawn the boss on the saved
        // spot.
        server = new Server(folder.toFile());
        world = new World(server, "world");
        enable();
        tick();
        assertEquals(at(0.5, 0.5), boss().getLocation());
    }

    @Test
    void challengerFightsAloneAndQuittingResetsTheFight() throws Exception {
        Zombie boss = challenge();
        assertTrue(told(admin, "Defeat the arena boss"));
        assertEquals(Material.BARRIER, barrier());
        assertEquals(admin, boss.getTarget());

        Player intruder = new Player("Intruder", at(20, 0));
        server.join(intruder);
        // Walking in sends the intruder back to where they were.
        intruder.move(at(5, 0));
        assertEquals(at(20, 0), intruder.getLocation());
        assertTrue(told(intruder, "Only the active challenger"));
        // The intruder's hit is ignored and only the challenger's 5 counts: 200 becomes 195.
        boss.damage(5, intruder);
        boss.damage(5, admin);
        assertEquals(195, boss.getHealth());
        PlayerRespawnEvent respawn = new PlayerRespawnEvent(intruder, at(1, 1));
        server.getPluginManager().callEvent(respawn);
        // A respawn point inside the arena is moved more than 10 blocks from the centre.
        assertTrue(Math.hypot(respawn.getRespawnLocation().getX() - 0.5, respawn.getRespawnLocation().getZ() - 0.5) > 10);

        // Quitting ends the fight: the barrier goes and the boss heals back to 200.
        server.quit(admin);
        assertEquals(Material.AIR, barrier());
        assertEquals(200, boss.getHealth());
    }

    @Test
    void challengerWhoKillsTheBossIsSavedAsVigilante() throws Exception {
        Zombie boss = challenge();
        // Everyone is told, even the Tyrant; the boss and the barrier are gone and the Vigilante
        // is already on disk.
        boss.damage(1000, admin);
        assertTrue(told(tyrant, "Admin defeated the arena boss"));
        assertNull(boss());
        assertEquals(Material.AIR, barrier());
        assertEquals(of(admin.getUniqueId()), stored().game().vigilanteId());
    }

    @Test
    void disablingRemovesTheBossAndBarrierAndSavesTheState() throws Exception {
        Zombie boss = challenge();
        // Disabling mid-fight kills the boss, clears the barrier and saves the admin's player
        // record.
        server.getPluginManager().disablePlugin(plugin);
        assertTrue(boss.isDead());
        assertEquals(Material.AIR, barrier());
        assertTrue(stored().players().containsKey(admin.getUniqueId()));
    }

    @Test
    void tyrantKilledByAPlayerIsSucceededByTheKillerAndTheArenaOpens() throws Exception {
        // Appended after the trailing newline that startGame writes, so the file stays valid YAML
        // with a stored Vigilante, which keeps the arena closed.
        Files.writeString(data.resolve("state.yml"), "vigilante: " + UUID.randomUUID(), StandardOpenOption.APPEND);
        enableWithArena();
        assertNull(boss());
        tyrant.damage(100, admin);
        // The killer becomes Tyrant and the Vigilante slot is emptied.
        assertEquals(of(admin.getUniqueId()), stored().game().tyrantId());
        assertEquals(empty(), stored().game().vigilanteId());
        assertTrue(told(tyrant, "Admin is the new Tyrant!"));
        // With no Vigilante left, the next tick opens the arena and spawns a fresh boss.
        tick();
        assertEquals(200, boss().getHealth());
    }

    @Test
    void tyrantDyingWithoutKillerLeavesAnOfflineCandidatePending() throws Exception {
        // The candidate is saved before enabling, so the selector can find them while they are
        // offline.
        TyrantStateManager offline = stored();
        UUID candidate = offline.player(UUID.randomUUID(), "Offline").playerId();
        offline.saveIfDirty();
        enable(tyrant);
        // The expected deadline assumes a five-minute pending timeout and allows 5 seconds for the
        // plug-in's own clock.
        Instant deadline = Instant.now().plus(Duration.ofMinutes(5));
        // There is no killer and the candidate is offline, so the role stays pending.
        tyrant.setHealth(0);
        PendingSelection pending = stored().game().pendingTyrant().orElseThrow();
        assertEquals(candidate, pending.playerId());
        assertTrue(Duration.between(deadline, pending.deadline()).abs().getSeconds() < 5);
        // The offline candidate is named by UUID in the broadcast.
        assertTrue(told(tyrant, candidate + " is chosen as the next Tyrant"));
    }

    /**
     * Level 4, 3 paused minutes and a crown make the resets done by succession visible.
     */
    private static GameState game(GameLifecycle lifecycle, Optional<UUID> vigilante) {
        return new GameState(lifecycle, of(TYRANT), vigilante, empty(), empty(), empty(), Duration.ofMinutes(3), 4, 0,
                Set.of("crown"));
    }

    private static PlayerState player(UUID playerId, Instant lastLogin, Optional<Instant> optedOutUntil) {
        return new PlayerState(playerId, "Player", lastLogin, optedOutUntil, TyrantClass.NONE, empty(), Map.of(), Set.of(), 0);
    }

    @Test
    void arenaSpansTheWholeHeightWithinItsRadiusAndOutsideLiesBeyondIt() {
        assertTrue(ArenaGeometry.contains(ARENA, 10, "world", 6, -60, 8));
        assertFalse(ArenaGeometry.contains(ARENA, 10, "world", 6, 64, 8.01));
        assertFalse(ArenaGeometry.contains(ARENA, 10, "nether", 0, 64, 0));
        assertEquals(new ArenaPoint(0, 70, -11), ArenaGeometry.outside(ARENA, 10, 0, 70, -4));
        assertEquals(new ArenaPoint(11, 64, 0), ArenaGeometry.outside(ARENA, 10, 0, 64, 0));
    }

    @Test
    void optedOutPlayersAreNeverEligibleAndTheArenaOpensOnlyInARunningGame() {
        // An opt-out that ends now still blocks eligibility, and a waiting game is not open.
        GameState open = game(GameLifecycle.RUNNING, empty());
        assertTrue(VigilanteArenaPolicy.isEligible(open, player(PLAYER, NOW, empty())));
        assertFalse(VigilanteArenaPolicy.isEligible(open, player(PLAYER, NOW, of(NOW))));
        assertFalse(VigilanteArenaPolicy.isOpen(game(GameLifecycle.WAITING, empty())));
    }

    @Test
    void selectorPicksOnlyActivePlayersNotExcludedFormerOrOptedOut() {
        // TYRANT is the former holder, PLAYER logged in 3601 seconds ago and so falls past the
        // hour, OTHER opted out, and active at exactly 3600 seconds still passes; excluding active
        // leaves nobody.
        UUID active = new UUID(0, 4);
        Map<UUID, PlayerState> players = Map.of(TYRANT, player(TYRANT, NOW, empty()),
                PLAYER, player(PLAYER, NOW.minusSeconds(3601), empty()), OTHER, player(OTHER, NOW, of(NOW)),
                active, player(active, NOW.minusSeconds(3600), empty()));
        RoleCandidateSelector selector = new RoleCandidateSelector();
        Duration hour = Duration.ofHours(1);
        assertEquals(of(active), selector.select(players, Set.of(), of(TYRANT), NOW, hour, new Random(7)));
        assertEquals(empty(), selector.select(players, Set.of(active), of(TYRANT), NOW, hour, new Random(7)));
    }

    @Test
    void successionPrefersAnOfflineKillerAndActivatesAnOnlineCandidate() {
        TyrantSuccessionService service = new TyrantSuccessionService(new RoleCandidateSelector(),
                Duration.ofDays(7), Duration.ofMinutes(5), new Random(7));
        LifecycleState state = new LifecycleState(game(GameLifecycle.RUNNING, of(OTHER)),
                Map.of(TYRANT, player(TYRANT, NOW, empty()), PLAYER, player(PLAYER, NOW, empty())));
        // OTHER killed the Tyrant while not online and, as the former Vigilante, leaves that slot
        // empty; the level drops to 0 with 1 unspent choice, purchases clear and the paused time
        // stays.
        assertEquals(new GameState(GameLifecycle.RUNNING, of(OTHER), empty(), empty(), empty(), empty(),
                Duration.ofMinutes(3), 0, 1, Set.of()), service.succeed(state, of(OTHER), Set.of(), NOW).game());
        // With no killer, the online PLAYER becomes Tyrant at once rather than pending.
        assertEquals(of(PLAYER), service.succeed(state, empty(), Set.of(PLAYER), NOW).game().tyrantId());
        LifecycleState waiting = new LifecycleState(game(GameLifecycle.WAITING, empty()), Map.of());
        assertThrows(IllegalStateException.class, () -> service.succeed(waiting, of(OTHER), Set.of(), NOW));
    }

    @Test
    void stateFileGivesBackEverySavedField() {
        // Every optional is present and every collection filled, so each key is both written and
        // parsed.
        GameState game = new GameState(GameLifecycle.RUNNING, of(TYRANT), of(PLAYER), of(new PendingSelection(OTHER, NOW)),
                of(new PendingSelection(PLAYER, NOW)), of(NOW), Duration.ofMinutes(3), 4, 2, Set.of("crown", "moat"));
        PlayerState full = new PlayerState(PLAYER, "Alex", NOW, of(NOW), TyrantClass.NONE, of("archer"),
                Map.of("speed", 2), Set.of("sword"), 7);
        TyrantStateManager saved = stored();
        saved.replaceState(new LifecycleState(game, Map.of(PLAYER, full, OTHER, player(OTHER, NOW, empty()))));
        saved.saveIfDirty();
        // Record equality compares each field, and maps and sets by content.
        assertEquals(saved.snapshot(), stored().snapshot());
    }

    @Test
    void barrierReplacesOnlyAirThreeHighOnceAndClearRestoresIt() {
        IntFunction<Material> ring = y -> world.getBlockAt(10, y, 0).getType();
        world.getBlockAt(10, 65, 0).setType(Material.CAVE_AIR, false);
        VigilanteArenaBarrier barrier = new VigilanteArenaBarrier();
        // Stone at 63 stays, air at 64 and cave air at 65 become barrier, and 66 stays air.
        barrier.build(world, new ArenaLocation("world", 0.5, 63, 0.5, 0, 0), 10);
        // A second build, even at another height, adds nothing.
        barrier.build(world, new ArenaLocation("world", 0.5, 70, 0.5, 0, 0), 10);
        assertEquals(Material.STONE, ring.apply(63));
        assertEquals(Material.BARRIER, ring.apply(64));
        assertEquals(Material.BARRIER, ring.apply(65));
        assertEquals(Material.AIR, ring.apply(66));
        assertEquals(Material.AIR, ring.apply(70));
        barrier.clear();
        // clear restores the exact earlier block, CAVE_AIR rather than AIR.
        assertEquals(Material.CAVE_AIR, ring.apply(65));
    }
}
