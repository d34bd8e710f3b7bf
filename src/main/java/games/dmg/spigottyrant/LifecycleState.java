/*
 * The concrete PersistentState: one GameState plus every player by UUID.
 */
package games.dmg.spigottyrant;

import java.util.Map;
import java.util.UUID;

public record LifecycleState(GameState game, Map<UUID, PlayerState> players) implements PersistentState {
}
