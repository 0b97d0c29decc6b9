/*
 * Stand-in for Paper's PlayerBedEnterEvent: a player tries a bed. As on the server, the event
 * starts cancelled unless the result is OK.
 */
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class PlayerBedEnterEvent extends CancellablePlayerEvent {
    public enum BedEnterResult { OK, NOT_SAFE }

    private final Block bed;
    private final BedEnterResult result;

    public PlayerBedEnterEvent(Player player, Block bed, BedEnterResult result) {
        super(player);
        this.bed = bed;
        this.result = result;
        setCancelled(result != BedEnterResult.OK);
    }

    public Block getBed() { return bed; }
    public BedEnterResult getBedEnterResult() { return result; }
}
