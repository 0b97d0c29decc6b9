/*
 * Maps item materials to the light level they give off and keeps one prebuilt LIGHT block state
 * per level. LightTask can then look up a level and get ready BlockData without building it each
 * run. Both tables are filled once in the constructor and are only read afterwards.
 */
package net.dorverio.auraserverqol;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Levelled;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class LightManager {

    /**
     * Any material missing from this map emits 0.
     */
    private final Map<Material, Integer> lightSources = new EnumMap<>(Material.class);

    /**
     * Indexed directly by light level: index i holds the LIGHT state for level i, for i from 1 to
     * 15. Index 0 stays null.
     */
    private final BlockData[] lightDataCache = new BlockData[16];

    public LightManager() {
        registerLightSources();
        cacheLightData();
    }

    private void cacheLightData() {
        for (int i = 1; i <= 15; i++) {
            BlockData data = Bukkit.createBlockData(Material.LIGHT);
            // If the LIGHT data is not Levelled, the default state is cached, and every level then
            // maps to that same state.
            if (data instanceof Levelled levelled) {
                levelled.setLevel(i);
            }
            lightDataCache[i] = data;
        }
    }

    /**
     * Returns null for 0, negatives and anything above 15.
     */
    public BlockData getLightBlockData(int level) {
        if (level < 1 || level > 15) return null;
        return lightDataCache[level];
    }

    private void registerLightSources() {
        // Level 15
        register(15, Material.TORCH, Material.SOUL_TORCH, Material.LANTERN,
                Material.SOUL_LANTERN, Material.GLOWSTONE, Material.SEA_LANTERN,
                Material.SHROOMLIGHT, Material.JACK_O_LANTERN, Material.END_ROD,
                Material.LAVA_BUCKET,
                Material.OCHRE_FROGLIGHT, Material.PEARLESCENT_FROGLIGHT, Material.VERDANT_FROGLIGHT);

        // Level 10
        register(10, Material.CRYING_OBSIDIAN);

        // Level 7
        register(7, Material.REDSTONE_TORCH, Material.GLOW_BERRIES);

        // Level 3: Candles & magma
        register(3, Material.MAGMA_BLOCK,
                Material.CANDLE, Material.WHITE_CANDLE, Material.ORANGE_CANDLE,
                Material.MAGENTA_CANDLE, Material.LIGHT_BLUE_CANDLE, Material.YELLOW_CANDLE,
                Material.LIME_CANDLE, Material.PINK_CANDLE, Material.GRAY_CANDLE,
                Material.LIGHT_GRAY_CANDLE, Material.CYAN_CANDLE, Material.PURPLE_CANDLE,
                Material.BLUE_CANDLE, Material.BROWN_CANDLE, Material.GREEN_CANDLE,
                Material.RED_CANDLE, Material.BLACK_CANDLE);
    }

    /**
     * For a material registered twice, the later call's level overwrites the earlier one.
     */
    private void register(int level, Material... materials) {
        for (Material mat : materials) {
            lightSources.put(mat, level);
        }
    }

    /**
     * Takes the brighter hand: a torch (15) in the main hand with a redstone torch (7) in the off
     * hand gives 15. Two empty hands give 0.
     */
    public int getEmittedLightLevel(Player player) {
        PlayerInventory inv = player.getInventory();

        int mainHandLight = getLightFromItem(inv.getItemInMainHand());
        int offHandLight = getLightFromItem(inv.getItemInOffHand());

        return Math.max(mainHandLight, offHandLight);
    }

    public int getEmittedLightLevel(ItemStack item) {
        return getLightFromItem(item);
    }

    private int getLightFromItem(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) return 0;
        return lightSources.getOrDefault(item.getType(), 0);
    }
}
