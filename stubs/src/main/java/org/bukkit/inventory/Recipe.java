/* Stand-in for Paper's Recipe: what a recipe makes. */
package org.bukkit.inventory;

public interface Recipe {
    ItemStack getResult();
}
