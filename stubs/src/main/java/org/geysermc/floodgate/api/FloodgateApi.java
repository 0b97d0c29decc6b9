/* Stand-in for Floodgate's FloodgateApi: tells whether a player connected from Bedrock. */
package org.geysermc.floodgate.api;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class FloodgateApi {
    private static final FloodgateApi INSTANCE = new FloodgateApi();

    /** The players connected from Bedrock; a run fills it. */
    public final Set<UUID> bedrockPlayers = ConcurrentHashMap.newKeySet();

    public static FloodgateApi getInstance() {
        return INSTANCE;
    }

    public boolean isFloodgatePlayer(UUID uuid) {
        return bedrockPlayers.contains(uuid);
    }
}
