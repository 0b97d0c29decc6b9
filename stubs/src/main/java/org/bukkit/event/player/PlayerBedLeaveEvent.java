/* Stand-in for Paper's PlayerBedLeaveEvent: a player leaves a bed. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerBedLeaveEvent extends CancellablePlayerEvent {
    public PlayerBedLeaveEvent(Player player) {
        super(player);
    }
}
