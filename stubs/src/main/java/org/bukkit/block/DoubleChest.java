/* Stand-in for Paper's DoubleChest: the holder of a 54-slot chest inventory. */
package org.bukkit.block;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class DoubleChest implements InventoryHolder {
    private final Inventory inventory = Bukkit.createInventory(this, 54);

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
