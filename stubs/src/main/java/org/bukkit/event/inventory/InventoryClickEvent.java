/*
 * Stand-in for Paper's InventoryClickEvent: a click on a raw slot of the open view; the current
 * item is that slot's stack, the cursor the player's.
 */
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * For a negative raw slot, outside the view, setCurrentItem throws NullPointerException here,
 * while Paper just stores the stack as the current item.
 */
public class InventoryClickEvent extends InventoryEvent {
    private final int rawSlot;
    private final ClickType click;
    private final InventoryAction action;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click, InventoryAction action) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
        this.action = action;
    }

    public int getRawSlot() { return rawSlot; }
    public ClickType getClick() { return click; }
    public InventoryAction getAction() { return action; }
    public boolean isShiftClick() { return click.isShiftClick(); }
    public Inventory getClickedInventory() { return getView().getInventory(rawSlot); }
    public ItemStack getCursor() { return getView().getPlayer().getItemOnCursor(); }

    public ItemStack getCurrentItem() {
        Inventory clicked = getClickedInventory();
        return clicked == null ? null : clicked.getItem(getView().convertSlot(rawSlot));
    }

    public void setCurrentItem(ItemStack item) {
        getClickedInventory().setItem(getView().convertSlot(rawSlot), item);
    }
}
