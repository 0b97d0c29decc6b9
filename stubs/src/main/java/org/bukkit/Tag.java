/*
 * Stand-in for Paper's Tag: each tag the plug-in asks about, as a plain rule on material names.
 */
package org.bukkit;

public interface Tag<T> {
    boolean isTagged(T item);

    private static Tag<Material> suffix(String... endings) {
        return m -> {
            for (String e : endings) if (m.name().endsWith(e)) return true;
            return false;
        };
    }

    Tag<Material> ITEMS_HEAD_ARMOR = suffix("_HELMET");
    Tag<Material> ITEMS_CHEST_ARMOR = suffix("_CHESTPLATE");
    Tag<Material> ITEMS_LEG_ARMOR = suffix("_LEGGINGS");
    Tag<Material> ITEMS_FOOT_ARMOR = suffix("_BOOTS");
    Tag<Material> ITEMS_SWORDS = suffix("_SWORD");
    Tag<Material> ITEMS_AXES = m -> m.name().endsWith("_AXE") && !m.name().endsWith("_PICKAXE");
    Tag<Material> ITEMS_ARROWS = suffix("ARROW");
    Tag<Material> ITEMS_PICKAXES = suffix("_PICKAXE");
    Tag<Material> ITEMS_SHOVELS = suffix("_SHOVEL");
    Tag<Material> ITEMS_HOES = suffix("_HOE");
    /**
     * Paper's LOGS also holds crimson and warped stems and hyphae, which these two endings miss.
     */
    Tag<Material> LOGS = suffix("_LOG", "_WOOD");
    Tag<Material> PLANKS = suffix("_PLANKS");
    Tag<Material> SAPLINGS = suffix("_SAPLING");
    Tag<Material> LEAVES = suffix("_LEAVES");
    /**
     * Only two flowers here; Paper's FLOWERS holds many more.
     */
    Tag<Material> FLOWERS = m -> m == Material.DANDELION || m == Material.POPPY;
    Tag<Material> COAL_ORES = suffix("COAL_ORE");
    Tag<Material> IRON_ORES = suffix("IRON_ORE");
    Tag<Material> GOLD_ORES = suffix("GOLD_ORE");
    Tag<Material> DIAMOND_ORES = suffix("DIAMOND_ORE");
    Tag<Material> EMERALD_ORES = suffix("EMERALD_ORE");
    Tag<Material> LAPIS_ORES = suffix("LAPIS_ORE");
    Tag<Material> REDSTONE_ORES = suffix("REDSTONE_ORE");
    Tag<Material> COPPER_ORES = suffix("COPPER_ORE");
    Tag<Material> STONE_ORE_REPLACEABLES = m -> m == Material.STONE || m == Material.GRANITE
            || m == Material.DIORITE || m == Material.ANDESITE;
    Tag<Material> BASE_STONE_OVERWORLD = m -> STONE_ORE_REPLACEABLES.isTagged(m) || m == Material.DEEPSLATE
            || m == Material.TUFF;
    /**
     * Paper's tag also holds basalt and blackstone; this stub has only netherrack.
     */
    Tag<Material> BASE_STONE_NETHER = m -> m == Material.NETHERRACK;
    Tag<Material> STONE_BRICKS = m -> m == Material.STONE_BRICKS;
    Tag<Material> STAIRS = suffix("_STAIRS");
    Tag<Material> SLABS = suffix("_SLAB");
    Tag<Material> WALLS = suffix("_WALL");
    Tag<Material> FENCES = suffix("_FENCE");
    Tag<Material> FENCE_GATES = suffix("_FENCE_GATE");
    Tag<Material> DOORS = suffix("_DOOR");
    Tag<Material> TRAPDOORS = suffix("_TRAPDOOR");
    Tag<Material> BUTTONS = suffix("_BUTTON");
    Tag<Material> PRESSURE_PLATES = suffix("_PRESSURE_PLATE");
    Tag<Material> RAILS = suffix("RAIL");
    Tag<Material> WOOL = suffix("_WOOL");
    Tag<Material> WOOL_CARPETS = suffix("_CARPET");
    Tag<Material> BEDS = suffix("_BED");
    Tag<Material> CANDLES = suffix("CANDLE");
    Tag<Material> SHULKER_BOXES = suffix("SHULKER_BOX");
    Tag<Material> BANNERS = suffix("_BANNER");
    Tag<Material> CROPS = m -> m == Material.WHEAT || m == Material.CARROTS || m == Material.POTATOES
            || m == Material.BEETROOTS;
    Tag<Material> SCULK_REPLACEABLE = m -> m == Material.SCULK;
}
