/* Stand-in for Paper's PlayerSwapHandItemsEvent: a player presses the swap-hands key. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerSwapHandItemsEvent extends CancellablePlayerEvent {
    public PlayerSwapHandItemsEvent(Player player) {
        super(player);
    }
}
