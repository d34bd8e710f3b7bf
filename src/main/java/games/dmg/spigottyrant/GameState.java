/*
 * Value record for one game: lifecycle, role holders, pending role picks, pause bookkeeping,
 * Tyrant level, unspent choices and game-wide purchases, as TyrantStateManager stores them.
 */
package games.dmg.spigottyrant;

import java.time.Duration;
import java.time.Instant;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

public record GameState(GameLifecycle lifecycle, Optional<UUID> tyrantId, Optional<UUID> vigilanteId,
        Optional<PendingSelection> pendingTyrant, Optional<PendingSelection> pendingVigilante,
        Optional<Instant> pausedAt, Duration accumulatedPausedTime, int tyrantLevel, int unspentChoices,
        Set<String> purchases) {
}
