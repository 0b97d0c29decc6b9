/* Stand-in for Paper's InventoryCloseEvent. */
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

/**
 * Cancellable here, unlike Paper's.
 */
public class InventoryCloseEvent extends InventoryEvent {
    public InventoryCloseEvent(InventoryView view) {
        super(view);
    }
}
