/*
 * Stand-in for Paper's PlayerInventory: 36 storage slots (0-8 the hotbar), four armour slots
 * (36-39) and the off hand (40), with a held hotbar slot.
 */
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {
    private int heldSlot;

    public PlayerInventory(HumanEntity holder) {
        super(holder, InventoryType.PLAYER, 41, null);
    }

    @Override
    public HumanEntity getHolder() { return (HumanEntity) super.getHolder(); }
    public int getHeldItemSlot() { return heldSlot; }
    /**
     * Takes any value, where Paper throws for slots outside 0-8.
     */
    public void setHeldItemSlot(int slot) { heldSlot = slot; }
    public void setItemInMainHand(ItemStack item) { setItem(heldSlot, item); }
    public void setItemInOffHand(ItemStack item) { setItem(40, item); }

    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldSlot);
        return item != null ? item : new ItemStack(Material.AIR);
    }

    public ItemStack getItemInOffHand() {
        ItemStack item = getItem(40);
        return item != null ? item : new ItemStack(Material.AIR);
    }

    @Override
    protected int storageSize() {
        return 36;
    }
}
