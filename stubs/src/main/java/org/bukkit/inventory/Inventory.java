/*
 * Stand-in for Paper's Inventory: slots of item stacks with a holder, a type and a title. A slot
 * keeps a copy of what is set, and getItem hands back that stored stack, so changing it changes
 * the slot, as on the server. addItem fills similar stacks up to their maximum, then empty slots,
 * and returns what is left over.
 */
package org.bukkit.inventory;

import java.util.HashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.event.inventory.InventoryType;

public class Inventory {
    private final InventoryHolder holder;
    private final InventoryType type;
    private final Component title;
    private final ItemStack[] slots;

    public Inventory(InventoryHolder holder, InventoryType type, int size, Component title) {
        this.holder = holder;
        this.type = type;
        this.title = title;
        this.slots = new ItemStack[size];
    }

    public InventoryHolder getHolder() { return holder; }
    public InventoryType getType() { return type; }
    public Component title() { return title; }
    public int getSize() { return slots.length; }

    public ItemStack getItem(int slot) {
        if (slots[slot] != null && slots[slot].getAmount() <= 0) slots[slot] = null;
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item == null || item.getType().isAir() ? null : item.clone();
    }

    public boolean isEmpty() {
        for (ItemStack item : slots) if (item != null) return false;
        return true;
    }

    /**
     * The slots that addItem may fill.
     */
    protected int storageSize() {
        return slots.length;
    }

    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int left = items[i].getAmount();
            for (int pass = 0; pass < 2 && left > 0; pass++) {
                for (int s = 0; s < storageSize() && left > 0; s++) {
                    ItemStack slot = slots[s];
                    if (pass == 0 ? slot == null || !slot.isSimilar(items[i]) : slot != null) continue;
                    if (slot == null) {
                        slots[s] = slot = items[i].clone();
                        slot.setAmount(0);
                    }
                    int move = Math.min(left, slot.getMaxStackSize() - slot.getAmount());
                    slot.setAmount(slot.getAmount() + move);
                    left -= move;
                }
            }
            if (left > 0) {
                ItemStack rest = items[i].clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }
}
