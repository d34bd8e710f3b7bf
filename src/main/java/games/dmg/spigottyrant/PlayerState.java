/*
 * One player's stored record; lastLogin and optedOutUntil drive RoleCandidateSelector, and the
 * rest round-trips through state.yml unchanged.
 */
package games.dmg.spigottyrant;

import java.time.Instant;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

public record PlayerState(UUID playerId, String latestName, Instant lastLogin, Optional<Instant> optedOutUntil,
        TyrantClass tyrantClass, Optional<String> specialization, Map<String, Integer> levels, Set<String> purchases,
        int capturedMobs) {
}
