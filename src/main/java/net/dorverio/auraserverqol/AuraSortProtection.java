/*
 * Blocks each way an item marked as a sort button could end up in a hopper or container slot:
 * inventory-to-inventory transfers, hoppers collecting the dropped item, and clicks that move it
 * inside an open container. Each handler runs at HIGHEST priority, skips already cancelled events,
 * and uses isSortButton to recognise the marker.
 */
package net.dorverio.auraserverqol;

import org.bukkit.NamespacedKey;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

/**
 * Prevents the sort button item from being moved into or picked up by hoppers.
 */
public class AuraSortProtection implements Listener {

    private final NamespacedKey sortButtonKey;

    public AuraSortProtection(AuraServerQoL plugin) {
        // The key must match the one written onto the button items; only items carrying it with
        // byte value 1 count as buttons.
        this.sortButtonKey = new NamespacedKey(plugin, "aura_sort_button");
    }

    // Prevents inventories from transferring the item between each other
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryMove(InventoryMoveItemEvent event) {
        if (isSortButton(event.getItem())) {
            event.setCancelled(true);
        }
    }

    // Prevents hoppers from picking up a dropped sort button
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryPickup(InventoryPickupItemEvent event) {
        // Inventory types are compared by enum name, and only a HOPPER inventory is stopped from
        // collecting the item.
        if (event.getInventory().getType().name().equals("HOPPER") && isSortButton(event.getItem().getItemStack())) {
            event.setCancelled(true);
        }
    }

    // Prevents players from manually moving the sort button around hoppers and container inventories
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        // Block shift-clicking or move/collect actions on it in a hopper or the top inventory
        ItemStack clickedItem = event.getCurrentItem();
        if (isSortButton(clickedItem)) {
            // A raw slot below the top inventory's size lies in the container half of the view: in
            // a 27-slot chest view, raw slot 10 is in the chest and raw slot 30 is in the player's
            // inventory. A shift-click from the player's inventory would move it into the
            // container.
            if (event.getInventory().getType().name().equals("HOPPER") || event.getRawSlot() < event.getView().getTopInventory().getSize() || event.isShiftClick()) {
                // Plain pickups and placements are allowed; only shift-clicks and actions whose
                // name contains MOVE or COLLECT are cancelled.
                if (event.isShiftClick() || event.getAction().name().contains("MOVE") || event.getAction().name().contains("COLLECT")) {
                    event.setCancelled(true);
                }
            }
        }

        // Block placing it from the cursor while a hopper inventory is open
        ItemStack cursorItem = event.getCursor();
        // The cursor check is separate, so while a hopper view is open, a button held on the
        // cursor cannot be placed into any slot.
        if (isSortButton(cursorItem)) {
            if (event.getInventory().getType().name().equals("HOPPER")) {
                event.setCancelled(true);
            }
        }
    }

    private boolean isSortButton(ItemStack item) {
        // Null stacks and stacks without meta are never sort buttons, and checking hasItemMeta
        // first avoids creating meta just to read it.
        if (item == null || !item.hasItemMeta()) return false;
        Byte val = item.getItemMeta().getPersistentDataContainer().get(sortButtonKey, PersistentDataType.BYTE);
        // The Byte is unboxed only after the null check; any value other than 1 counts as an
        // ordinary item.
        return val != null && val == 1;
    }
}
