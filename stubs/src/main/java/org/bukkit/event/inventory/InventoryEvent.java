/* Stand-in for Paper's InventoryEvent: an event about a player's open view. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryEvent extends CancellableEvent {
    private final InventoryView view;

    protected InventoryEvent(InventoryView view) {
        this.view = view;
    }

    public InventoryView getView() { return view; }

    /**
     * The top inventory of the view.
     */
    public Inventory getInventory() { return view.getTopInventory(); }

    public HumanEntity getPlayer() { return view.getPlayer(); }

    public HumanEntity getWhoClicked() { return view.getPlayer(); }
}
