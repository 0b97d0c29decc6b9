/*
 * Acts as the InventoryHolder for an inventory that is handed in through setInventory after
 * creation and returned from getInventory.
 */
package net.dorverio.auraserverqol;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public class AuraSalvageHolder implements InventoryHolder {
    private Inventory inventory;

    @NotNull
    public Inventory getInventory() {
        return this.inventory;
    }
    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }
}
