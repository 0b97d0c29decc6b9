/* Stand-in for Paper's Damageable item meta: the damage an item has taken. */
package org.bukkit.inventory.meta;

public interface Damageable {
    boolean hasDamage();

    void setDamage(int damage);
}
