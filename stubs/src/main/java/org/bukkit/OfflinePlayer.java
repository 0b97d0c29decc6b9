/* Stand-in for Paper's OfflinePlayer: a player known by id. */
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();
}
