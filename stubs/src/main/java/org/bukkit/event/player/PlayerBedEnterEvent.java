/*
 * Stand-in for Paper's PlayerBedEnterEvent: a player tries a bed. As on the server, whether the bed
 * is used is a result (DEFAULT at first): the event counts as cancelled for DENY, or for DEFAULT
 * when the bed-enter result is not OK, and un-cancelling only turns DENY back to DEFAULT.
 */
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerBedEnterEvent extends PlayerEvent implements Cancellable {
    public enum BedEnterResult { OK, NOT_SAFE }

    private final Block bed;
    private final BedEnterResult result;
    private Result useBed = Result.DEFAULT;

    public PlayerBedEnterEvent(Player player, Block bed, BedEnterResult result) {
        super(player);
        this.bed = bed;
        this.result = result;
    }

    public Block getBed() { return bed; }
    public BedEnterResult getBedEnterResult() { return result; }
    public void setUseBed(Result useBed) { this.useBed = useBed; }

    @Override
    public boolean isCancelled() {
        return useBed == Result.DENY || useBed == Result.DEFAULT && result != BedEnterResult.OK;
    }

    @Override
    public void setCancelled(boolean cancel) {
        setUseBed(cancel ? Result.DENY : useBed == Result.DENY ? Result.DEFAULT : useBed);
    }
}
