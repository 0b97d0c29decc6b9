/* Stand-in for Paper's RecipeChoice: what may fill an ingredient slot. */
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;

public interface RecipeChoice {
    record MaterialChoice(List<Material> getChoices) implements RecipeChoice {
        /**
         * Accepts empty or air choices, which Paper rejects.
         */
        public MaterialChoice(Material... choices) {
            this(Arrays.asList(choices));
        }
    }

    record ExactChoice(List<ItemStack> getChoices) implements RecipeChoice {
        public ExactChoice(ItemStack... choices) {
            this(Arrays.asList(choices));
        }
    }
}
