/*
 * Produces the game state that follows a Tyrant reign, given an optional killer, the online
 * players and the current time. succeed checks that a reign is running, then strips every player's
 * class and related per-player fields while keeping identity, login, opt-out and captured mobs. A
 * killer becomes Tyrant at once. Otherwise the candidate selector picks from the stripped players,
 * and an offline pick becomes a pending selection with a deadline. The new GameState keeps
 * accumulated paused time and resets the remaining reign fields.
 */
package games.dmg.spigottyrant;

import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.random.RandomGenerator;

/**
 * Replaces the Tyrant. A killer takes the role directly; otherwise a candidate is selected, and
 * one who is not online is held as a pending selection. No class, levels or purchases survive
 * the transfer.
 */
public final class TyrantSuccessionService {
    /**
     * Consulted only when there is no killer.
     */
    private final RoleCandidateSelector candidates;
    private final Duration activityWindow;
    private final Duration pendingTimeout;
    private final RandomGenerator random;

    public TyrantSuccessionService(
            RoleCandidateSelector candidates,
            Duration activityWindow,
            Duration pendingTimeout,
            RandomGenerator random
    ) {
        this.candidates = candidates;
        this.activityWindow = activityWindow;
        this.pendingTimeout = pendingTimeout;
        this.random = random;
    }

    public LifecycleState succeed(
            PersistentState state,
            Optional<UUID> killerId,
            Set<UUID> onlinePlayerIds,
            Instant now
    ) {
        // Precondition: the game must be RUNNING with a Tyrant set, so that orElseThrow on the
        // next line cannot fail.
        if (state.game().lifecycle() != GameLifecycle.RUNNING || state.game().tyrantId().isEmpty()) {
            throw new IllegalStateException("a running Tyrant reign is required");
        }

        UUID formerTyrant = state.game().tyrantId().orElseThrow();
        // The cleared map is both what the selector chooses from and what is returned, so no
        // player keeps a class after succession.
        Map<UUID, PlayerState> clearedPlayers = clearAssignments(state.players());

        Optional<UUID> selectedTyrant = killerId.isPresent()
                ? killerId
                : candidates.select(
                        clearedPlayers,
                        Set.of(),
                        Optional.of(formerTyrant),
                        now,
                        activityWindow,
                        random
                );

        // A killer is activated even if absent from onlinePlayerIds; a selected candidate is
        // activated only if online.
        Optional<UUID> activeTyrant = selectedTyrant.filter(playerId ->
                killerId.isPresent() || onlinePlayerIds.contains(playerId));

        // A pending selection exists only when someone was selected but not activated. Example: an
        // offline candidate at time T with a five-minute pendingTimeout gets a deadline of T+5min.
        // If the selector returns empty, both activeTyrant and pendingTyrant are empty and the
        // game runs with no Tyrant.
        Optional<PendingSelection> pendingTyrant = selectedTyrant
                .filter(playerId -> activeTyrant.isEmpty())
                .map(playerId -> new PendingSelection(
                        playerId,
                        now.plus(pendingTimeout)
                ));

        // In the field order that claim also uses, this clears the Vigilante, pending Vigilante
        // and pause start, keeps accumulated paused time, sets level 0 with one unspent choice,
        // and empties purchases.
        GameState game = new GameState(
                GameLifecycle.RUNNING,
                activeTyrant,
                Optional.empty(),
                pendingTyrant,
                Optional.empty(),
                Optional.empty(),
                state.game().accumulatedPausedTime(),
                0,
                1,
                Set.of()
        );

        return new LifecycleState(game, clearedPlayers);
    }

    /**
     * Rebuilds each PlayerState with class NONE and empty values in the next four fields. Entries
     * are keyed by each state's own playerId, so if two states share an id, the later one iterated
     * wins.
     */
    private static Map<UUID, PlayerState> clearAssignments(Map<UUID, PlayerState> players) {
        Map<UUID, PlayerState> cleared = new HashMap<>();

        for (PlayerState player : players.values()) {
            cleared.put(player.playerId(), new PlayerState(
                    player.playerId(),
                    player.latestName(),
                    player.lastLogin(),
                    player.optedOutUntil(),
                    TyrantClass.NONE,
                    Optional.empty(),
                    Map.of(),
                    Set.of(),
                    player.capturedMobs()
            ));
        }

        // Map.copyOf gives an unmodifiable map and rejects null keys or values.
        return Map.copyOf(cleared);
    }
}
