/*
 * Filters the stored players down to those who may take a vacant role and draws one uniformly at
 * random.
 */
package games.dmg.spigottyrant;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.random.RandomGenerator;

/** Picks a random active player for a vacant role. */
public final class RoleCandidateSelector {
    /** Opting out follows VigilanteArenaPolicy; sorting makes a random value pick one player. */
    public Optional<UUID> select(
            Map<UUID, PlayerState> players,
            Set<UUID> excluded,
            Optional<UUID> former,
            Instant now,
            Duration activityWindow,
            RandomGenerator random
    ) {
        // The bound is inclusive: with a one-hour window at noon, a login at 11:00:00 passes and
        // one at 10:59:59 fails.
        Instant activeSince = now.minus(activityWindow);
        // The excluded set and the former holder are dropped, as is anyone with any opt-out
        // instant, whether that instant is past or future.
        List<UUID> candidates = players.values().stream()
                .filter(player -> !excluded.contains(player.playerId()))
                .filter(player -> former.filter(player.playerId()::equals).isEmpty())
                .filter(player -> player.optedOutUntil().isEmpty())
                .filter(player -> !player.lastLogin().isBefore(activeSince))
                .map(PlayerState::playerId)
                .sorted()
                .toList();
        // An empty list yields empty instead of calling nextInt(0), which throws.
        return candidates.isEmpty() ? Optional.empty() : Optional.of(candidates.get(random.nextInt(candidates.size())));
    }
}
