/*
 * Stand-in for Paper's ItemMeta: display name, lore, damage and persistent data. As on the
 * server, every meta is Damageable; two metas are equal when all they hold is equal.
 */
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta implements Damageable, Cloneable {
    private Component displayName;
    private List<Component> lore;
    private int damage;
    private PersistentDataContainer data = new PersistentDataContainer();

    public Component displayName() { return displayName; }
    public void displayName(Component name) { displayName = name; }
    public boolean hasDisplayName() { return displayName != null; }
    public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }
    public void lore(List<? extends Component> lines) { lore = lines == null ? null : new ArrayList<>(lines); }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public boolean hasDamage() { return damage > 0; }
    @Override
    public void setDamage(int damage) { this.damage = damage; }

    /**
     * All that this meta holds, for equality.
     */
    protected List<Object> contents() {
        // Equality covers only these fields, while Paper's meta also compares enchantments, item
        // flags, attributes and more, which this stub does not hold.
        return new ArrayList<>(Arrays.asList(displayName, lore, damage, data));
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((ItemMeta) o).contents().equals(contents());
    }

    @Override
    public int hashCode() {
        return contents().hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + contents();
    }
}
