/* Stand-in for Paper's Biome: a few biomes, each with its minecraft key. */
package org.bukkit.block;

import java.util.Locale;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public enum Biome implements Keyed {
    PLAINS, DESERT, FOREST, DARK_FOREST, OCEAN, NETHER_WASTES;

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}
