/*
 * Provides an InventoryHolder whose type can tag inventories; getInventory builds a new nine-slot
 * inventory on every call.
 */
package net.dorverio.auraserverqol;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public class AuraDisposalHolder implements InventoryHolder {
    @Override
    public @NotNull Inventory getInventory() {
        return Bukkit.createInventory(this, 9); // Dummy
    }
}
