/*
 * Holds the single LifecycleState in memory and mirrors it to state.yml. The constructor parses
 * every key into GameState and PlayerState values. Callers read through game, players or snapshot,
 * install a whole new state with replaceState or player, and persist it with saveIfDirty, which
 * writes only after a change. Every Optional is written as its text or as null and read back
 * through read, so an empty value and an absent key load the same way.
 */
package games.dmg.spigottyrant;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/** Keeps the state in state.yml; a missing file or key reads as a fresh install. */
public final class TyrantStateManager {
    private final File file;
    /**
     * Reassigned as a whole by replaceState; the constructor and player build its players map
     * unmodifiable.
     */
    private LifecycleState state;
    /**
     * True after any replaceState until a save completes; loading leaves it false.
     */
    private boolean dirty;

    public TyrantStateManager(File dataFolder) {
        file = new File(dataFolder, "state.yml");
        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        // An unknown lifecycle name makes valueOf throw out of the constructor; absent counts read
        // as 0 and an absent purchase list reads as empty.
        GameState game = new GameState(
                read(config.get("lifecycle"), GameLifecycle::valueOf).orElse(GameLifecycle.WAITING),
                read(config.get("tyrant"), UUID::fromString),
                read(config.get("vigilante"), UUID::fromString),
                pending(config, "pending-tyrant"),
                pending(config, "pending-vigilante"),
                read(config.get("paused-at"), Instant::parse),
                read(config.get("accumulated-paused-time"), Duration::parse).orElse(Duration.ZERO),
                config.getInt("tyrant-level"),
                config.getInt("unspent-choices"),
                Set.copyOf(config.getStringList("purchases"))
        );
        // Two entries with the same id make toUnmodifiableMap throw IllegalStateException.
        state = new LifecycleState(game, config.getMapList("players").stream().map(TyrantStateManager::player)
                .collect(Collectors.toUnmodifiableMap(PlayerState::playerId, player -> player)));
    }

    public GameState game() {
        return state.game();
    }

    public Map<UUID, PlayerState> players() {
        return state.players();
    }

    /**
     * Returns the held object, not a copy; a later replaceState leaves it as it was.
     */
    public PersistentState snapshot() {
        return state;
    }

    /**
     * No comparison is made, so even an equal state is written on the next save.
     */
    public void replaceState(LifecycleState replacement) {
        state = replacement;
        dirty = true;
    }

    /** A new player is stored, so they can be selected and claim roles. */
    public PlayerState player(UUID playerId, String name) {
        // A known player comes back as stored; the given name and the login time are not
        // refreshed.
        PlayerState existing = state.players().get(playerId);
        if (existing != null) return existing;
        // lastLogin starts now, so the new player counts as recently active for selection.
        PlayerState created = new PlayerState(playerId, name, Instant.now(), Optional.empty(),
                TyrantClass.NONE, Optional.empty(), Map.of(), Set.of(), 0);
        // Copy, add, then freeze with Map.copyOf, because the held map may be unmodifiable.
        Map<UUID, PlayerState> players = new HashMap<>(state.players());
        players.put(playerId, created);
        replaceState(new LifecycleState(state.game(), Map.copyOf(players)));
        return created;
    }

    public void saveIfDirty() {
        if (!dirty) return;
        GameState game = state.game();
        FileConfiguration config = new YamlConfiguration();
        config.set("lifecycle", game.lifecycle().name());
        // An empty Optional sets null, which removes the key; reading gives empty back.
        config.set("tyrant", text(game.tyrantId()));
        config.set("vigilante", text(game.vigilanteId()));
        setPending(config, "pending-tyrant", game.pendingTyrant());
        setPending(config, "pending-vigilante", game.pendingVigilante());
        config.set("paused-at", text(game.pausedAt()));
        // Written as ISO-8601 text such as PT3M, which Duration.parse reads back.
        config.set("accumulated-paused-time", game.accumulatedPausedTime().toString());
        config.set("tyrant-level", game.tyrantLevel());
        config.set("unspent-choices", game.unspentChoices());
        config.set("purchases", List.copyOf(game.purchases()));
        List<Map<String, Object>> players = new ArrayList<>();
        for (PlayerState player : state.players().values()) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("id", player.playerId().toString());
            entry.put("name", player.latestName());
            entry.put("last-login", player.lastLogin().toString());
            entry.put("opted-out-until", text(player.optedOutUntil()));
            entry.put("class", player.tyrantClass().name());
            // A null value reads back as an empty specialization through read.
            entry.put("specialization", player.specialization().orElse(null));
            entry.put("levels", player.levels());
            // YAML writes a Set as a mapping.
            entry.put("purchases", List.copyOf(player.purchases()));
            entry.put("captured-mobs", player.capturedMobs());
            players.add(entry);
        }
        config.set("players", players);
        try {
            config.save(file);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        // Cleared only once save returns; after an UncheckedIOException the state stays dirty, and
        // the next call tries again.
        dirty = false;
    }

    /**
     * Unlike the game keys, player keys are required except opted-out-until and specialization: a
     * missing id, name, last-login, class, levels, purchases or captured-mobs throws
     * NullPointerException. captured-mobs goes through Number, so any numeric type that YAML
     * returns works.
     */
    @SuppressWarnings("unchecked")
    private static PlayerState player(Map<?, ?> entry) {
        return new PlayerState(
                UUID.fromString(entry.get("id").toString()),
                entry.get("name").toString(),
                Instant.parse(entry.get("last-login").toString()),
                read(entry.get("opted-out-until"), Instant::parse),
                TyrantClass.valueOf(entry.get("class").toString()),
                read(entry.get("specialization"), Function.identity()),
                Map.copyOf((Map<String, Integer>) entry.get("levels")),
                Set.copyOf((List<String>) entry.get("purchases")),
                ((Number) entry.get("captured-mobs")).intValue()
        );
    }

    /**
     * The id key decides presence; with an id but no matching -deadline key, Instant.parse gets
     * null and throws.
     */
    private static Optional<PendingSelection> pending(FileConfiguration config, String key) {
        return read(config.get(key), UUID::fromString).map(playerId ->
                new PendingSelection(playerId, Instant.parse(config.getString(key + "-deadline"))));
    }

    /**
     * An empty selection clears both keys together.
     */
    private static void setPending(FileConfiguration config, String key, Optional<PendingSelection> pending) {
        config.set(key, text(pending.map(PendingSelection::playerId)));
        config.set(key + "-deadline", text(pending.map(PendingSelection::deadline)));
    }

    /**
     * Any value is converted with toString before parsing; null or an absent key gives empty.
     */
    private static <T> Optional<T> read(Object value, Function<String, T> parse) {
        return Optional.ofNullable(value).map(Object::toString).map(parse);
    }

    private static String text(Optional<?> value) {
        return value.map(Object::toString).orElse(null);
    }
}
