/*
 * The stand-in's block data: a plain one, and one kind for each data interface the plug-in asks
 * about, chosen by material (crops are Ageable with the game's maximum ages, LIGHT and liquids
 * Levelled, beds Bed, cave vines' tip CaveVines and their body CaveVinesPlant, slabs, stairs,
 * fences, lanterns and the like Waterlogged).
 */
package org.bukkit.block.data;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Bed;
import org.bukkit.block.data.type.CaveVines;
import org.bukkit.block.data.type.CaveVinesPlant;

/**
 * Each kind keeps only the properties its interface names, and equality compares the text they
 * make, so two stairs facing different ways are equal here, while Paper compares every property.
 */
public class StandInBlockData implements BlockData {
    private static final Map<Material, Integer> MAX_AGE = Map.of(Material.WHEAT, 7, Material.CARROTS, 7,
            Material.POTATOES, 7, Material.BEETROOTS, 3, Material.NETHER_WART, 3, Material.SWEET_BERRY_BUSH, 3,
            Material.CHORUS_FLOWER, 5, Material.SUGAR_CANE, 15, Material.CACTUS, 15, Material.KELP, 25);

    private final Material material;

    StandInBlockData(Material material) {
        this.material = material;
    }

    public static BlockData of(Material m) {
        String n = m.name();
        if (MAX_AGE.containsKey(m)) return new Aged(m, MAX_AGE.get(m));
        if (m == Material.LIGHT || m == Material.WATER || m == Material.LAVA) return new Lit(m, m == Material.LIGHT ? 15 : 0);
        if (n.endsWith("_BED")) return new BedData(m);
        if (m == Material.CAVE_VINES) return new Vines(m);
        if (m == Material.CAVE_VINES_PLANT) return new VinesPlant(m);
        // These are only Waterlogged here, while in Paper stairs, chests and the like are also
        // Directional.
        if (n.matches(".*(_SLAB|_STAIRS|_FENCE|_WALL|_TRAPDOOR|_SIGN|LANTERN|LADDER|CHEST)")) return new Logged(m);
        return new StandInBlockData(m);
    }

    @Override
    public Material getMaterial() {
        return material;
    }

    @Override
    public BlockData clone() {
        try {
            return (BlockData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && o.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return "minecraft:" + material.name().toLowerCase();
    }

    static final class Aged extends StandInBlockData implements Ageable {
        private final int max;
        private int age;

        Aged(Material m, int max) { super(m); this.max = max; }
        public int getAge() { return age; }
        /**
         * Any age is taken here, even below zero or past the maximum, as is any level in setLevel,
         * while Paper rejects an out-of-range value with IllegalArgumentException.
         */
        public void setAge(int age) { this.age = age; }
        public int getMaximumAge() { return max; }
        public String toString() { return super.toString() + "[age=" + age + "]"; }
    }

    static final class Lit extends StandInBlockData implements Levelled {
        private int level;

        Lit(Material m, int level) { super(m); this.level = level; }
        public int getLevel() { return level; }
        public void setLevel(int level) { this.level = level; }
        public String toString() { return super.toString() + "[level=" + level + "]"; }
    }

    static final class Logged extends StandInBlockData implements Waterlogged {
        private boolean waterlogged;

        Logged(Material m) { super(m); }
        public boolean isWaterlogged() { return waterlogged; }
        public void setWaterlogged(boolean waterlogged) { this.waterlogged = waterlogged; }
        public String toString() { return super.toString() + "[waterlogged=" + waterlogged + "]"; }
    }

    static final class BedData extends StandInBlockData implements Bed {
        private Part part = Part.FOOT;
        private BlockFace facing = BlockFace.NORTH;

        BedData(Material m) { super(m); }
        public Part getPart() { return part; }
        public void setPart(Part part) { this.part = part; }
        public BlockFace getFacing() { return facing; }
        public void setFacing(BlockFace facing) { this.facing = facing; }
        public String toString() { return super.toString() + "[part=" + part + ",facing=" + facing + "]"; }
    }

    static class VinesPlant extends StandInBlockData implements CaveVinesPlant {
        private boolean berries;

        VinesPlant(Material m) { super(m); }
        public boolean hasBerries() { return berries; }
        public void setBerries(boolean berries) { this.berries = berries; }
        public String toString() { return super.toString() + "[berries=" + berries + "]"; }
    }

    static final class Vines extends VinesPlant implements CaveVines {
        private int age;

        Vines(Material m) { super(m); }
        public int getAge() { return age; }
        public void setAge(int age) { this.age = age; }
        public int getMaximumAge() { return 25; }
        public String toString() { return super.toString() + "[age=" + age + "]"; }
    }
}
