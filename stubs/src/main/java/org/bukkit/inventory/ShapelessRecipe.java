/* Stand-in for Paper's ShapelessRecipe: a list of ingredients in any arrangement. */
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapelessRecipe implements Recipe {
    private final ItemStack result;
    private final List<RecipeChoice> ingredients = new ArrayList<>();

    /**
     * The key is ignored in this stub, while Paper keeps it and returns it from getKey.
     */
    public ShapelessRecipe(NamespacedKey key, ItemStack result) {
        this.result = result;
    }

    public ShapelessRecipe addIngredient(int count, Material material) {
        // No nine-ingredient limit here, unlike Paper, which throws past nine.
        for (int i = 0; i < count; i++) ingredients.add(new RecipeChoice.MaterialChoice(material));
        return this;
    }

    public List<RecipeChoice> getChoiceList() { return new ArrayList<>(ingredients); }

    @Override
    public ItemStack getResult() { return result.clone(); }
}
