/* Stand-in for Paper's PlayerHarvestBlockEvent: a player harvests a block without breaking it. */
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class PlayerHarvestBlockEvent extends CancellablePlayerEvent {
    private final Block harvested;

    public PlayerHarvestBlockEvent(Player player, Block harvested) {
        super(player);
        this.harvested = harvested;
    }

    public Block getHarvestedBlock() { return harvested; }
}
