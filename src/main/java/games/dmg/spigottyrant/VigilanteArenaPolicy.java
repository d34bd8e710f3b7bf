/*
 * Pure rules with no Bukkit calls. The role is open while the game runs with a Tyrant and no
 * Vigilante. A player is eligible when the role is open, the player is not null and not opted out,
 * and is not the Tyrant.
 */
package games.dmg.spigottyrant;

/** Bukkit-free Vigilante arena eligibility rules. */
public final class VigilanteArenaPolicy {
    private VigilanteArenaPolicy() {}

    public static boolean isOpen(GameState game) {
        return game.lifecycle() == GameLifecycle.RUNNING
                && game.tyrantId().isPresent()
                && game.vigilanteId().isEmpty();
    }

    public static boolean isEligible(GameState game, PlayerState player) {
        return player != null
                && isOpen(game)
                && player.optedOutUntil().isEmpty()
                && game.tyrantId().filter(player.playerId()::equals).isEmpty();
    }
}
