/*
 * Stand-in for Paper's ShapedRecipe: rows of ingredient letters (a space is an empty slot) and one
 * choice per letter.
 */
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe implements Recipe {
    private final ItemStack result;
    private String[] shape;
    private final Map<Character, RecipeChoice> choices = new LinkedHashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.result = result;
    }

    /**
     * Stores the rows as given, without Paper's checks for one to three rows of equal length.
     */
    public ShapedRecipe shape(String... rows) {
        shape = rows;
        return this;
    }

    public ShapedRecipe setIngredient(char letter, Material material) {
        choices.put(letter, new RecipeChoice.MaterialChoice(material));
        return this;
    }

    public String[] getShape() { return shape.clone(); }
    public Map<Character, RecipeChoice> getChoiceMap() { return new LinkedHashMap<>(choices); }

    @Override
    public ItemStack getResult() { return result.clone(); }
}
