/* Stand-in for Paper's ItemStack: a material, an amount and item meta. */
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }

    public boolean hasItemMeta() {
        return meta != null && !meta.equals(newMeta());
    }

    /**
     * A copy of the meta, of the kind the material has (null for air); changes show on the item
     * only through setItemMeta.
     */
    public ItemMeta getItemMeta() {
        return meta != null ? meta.clone() : newMeta();
    }

    /**
     * Takes meta of any kind and always returns true, where Paper refuses meta that does not fit
     * the material.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    /**
     * Only books, bundles and shulker boxes get special meta; the server also has kinds such as
     * Damageable.
     */
    private ItemMeta newMeta() {
        if (type.isAir()) return null;
        if (type == Material.WRITTEN_BOOK || type == Material.WRITABLE_BOOK) return new BookMeta();
        if (type == Material.BUNDLE) return new BundleMeta();
        if (type == Material.SHULKER_BOX) return new BlockStateMeta(type);
        return new ItemMeta();
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && Objects.equals(hasItemMeta() ? meta : null,
                other.hasItemMeta() ? other.meta : null);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.clone();
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack s && s.amount == amount && isSimilar(s);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount);
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
    }
}
