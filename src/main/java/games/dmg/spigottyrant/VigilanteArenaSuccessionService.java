package games.dmg.spigottyrant;

import java.util.Optional;
import java.util.UUID;

public final class VigilanteArenaSuccessionService {
    /**
     * Rechecks eligibility against the given state and throws IllegalStateException if it fails.
     * The controller treats that exception as a lost claim.
     */
    public LifecycleState claim(PersistentState state, UUID winnerId) {
        PlayerState winner = state.players().get(winnerId);
        if (!VigilanteArenaPolicy.isEligible(state.game(), winner)) {
            throw new IllegalStateException("player is not eligible to claim the Vigilante role");
        }

        // Assign the Vigilante role; player states are left unchanged.
        GameState game = state.game();
        // Only the Vigilante is set and the pending Vigilante cleared. Every other field is copied
        // unchanged.
        GameState assigned = new GameState(
                game.lifecycle(),
                game.tyrantId(),
                Optional.of(winnerId),
                game.pendingTyrant(),
                Optional.empty(),
                game.pausedAt(),
                game.accumulatedPausedTime(),
                game.tyrantLevel(),
                game.unspentChoices(),
                game.purchases()
        );
        return new LifecycleState(assigned, state.players());
    }
}
