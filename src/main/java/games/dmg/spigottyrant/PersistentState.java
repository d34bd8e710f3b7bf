/*
 * The view that TyrantStateManager.snapshot returns: the game plus players by UUID.
 */
package games.dmg.spigottyrant;

import java.util.Map;
import java.util.UUID;

public interface PersistentState {
    GameState game();

    Map<UUID, PlayerState> players();
}
