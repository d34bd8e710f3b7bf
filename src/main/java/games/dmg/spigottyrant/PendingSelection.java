/*
 * A player chosen for a role, with the deadline saved alongside that pick.
 */
package games.dmg.spigottyrant;

import java.time.Instant;
import java.util.UUID;

public record PendingSelection(UUID playerId, Instant deadline) {
}
