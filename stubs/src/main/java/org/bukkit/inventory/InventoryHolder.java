/* Stand-in for Paper's InventoryHolder: what owns an inventory. */
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
