/* Stand-in for Paper's PlayerDeepSleepEvent: a sleeping player falls into deep sleep. */
package io.papermc.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.player.CancellablePlayerEvent;

public class PlayerDeepSleepEvent extends CancellablePlayerEvent {
    public PlayerDeepSleepEvent(Player player) {
        super(player);
    }
}
