/* Stand-in for Paper's InventoryDragEvent: the cursor's stack is spread over raw slots. */
package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * The cursor is fixed at construction, while Paper's event also has setCursor.
 */
public class InventoryDragEvent extends InventoryEvent {
    private final ItemStack cursor;
    private final Set<Integer> rawSlots;

    public InventoryDragEvent(InventoryView view, ItemStack cursor, Set<Integer> rawSlots) {
        super(view);
        this.cursor = cursor;
        this.rawSlots = rawSlots;
    }

    public ItemStack getCursor() { return cursor; }
    public Set<Integer> getRawSlots() { return rawSlots; }
}
