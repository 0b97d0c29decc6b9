/*
 * Stand-in for Paper's Block: a place in a world, reading and writing what the world holds there
 * (air where nothing was set), with the drops a block gives by plain rules.
 */
package org.bukkit.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    public Material getType() {
        return getBlockData().getMaterial();
    }

    public void setType(Material type) {
        setBlockData(type.createBlockData());
    }

    /**
     * applyPhysics is ignored here, while Paper skips neighbour updates when it is false.
     */
    public void setType(Material type, boolean applyPhysics) {
        setType(type);
    }

    public BlockData getBlockData() {
        return world.blockDataAt(x, y, z).clone();
    }

    public void setBlockData(BlockData data) {
        world.setBlockDataAt(x, y, z, data.clone());
    }

    public BlockState getState() {
        return world.stateAt(this);
    }

    public Biome getBiome() {
        return world.getBiome(x, y, z);
    }

    public boolean isPassable() {
        return !getType().isSolid();
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Block getRelative(int dx, int dy, int dz) {
        return world.getBlockAt(x + dx, y + dy, z + dz);
    }

    public Block getRelative(BlockFace face) {
        return getRelative(face.getModX(), face.getModY(), face.getModZ());
    }

    /**
     * A grown crop gives its produce (and a seed where the game gives one), a young one its seed;
     * any other placeable block gives itself; air, liquids and light give nothing.
     */
    public List<ItemStack> getDrops() {
        // Fixed drops with no tool, chance or loot table: in Paper a grown carrot's or potato's
        // count varies, and stone without silk touch drops cobblestone.
        List<ItemStack> drops = new ArrayList<>();
        BlockData data = getBlockData();
        boolean grown = data instanceof Ageable a && a.getAge() == a.getMaximumAge();
        switch (getType()) {
            case WHEAT -> drops.add(grown ? new ItemStack(Material.WHEAT) : new ItemStack(Material.WHEAT_SEEDS));
            case BEETROOTS -> drops.add(new ItemStack(grown ? Material.BEETROOT : Material.BEETROOT_SEEDS));
            case CARROTS -> drops.add(new ItemStack(Material.CARROT, grown ? 2 : 1));
            case POTATOES -> drops.add(new ItemStack(Material.POTATO, grown ? 2 : 1));
            case NETHER_WART -> drops.add(new ItemStack(Material.NETHER_WART, grown ? 2 : 1));
            case AIR, CAVE_AIR, VOID_AIR, WATER, LAVA, LIGHT -> { }
            default -> drops.add(new ItemStack(getType()));
        }
        if (grown && (getType() == Material.WHEAT || getType() == Material.BEETROOTS)) {
            drops.add(new ItemStack(getType() == Material.WHEAT ? Material.WHEAT_SEEDS : Material.BEETROOT_SEEDS));
        }
        return drops;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world, x, y, z);
    }

    @Override
    public String toString() {
        return "Block{" + getType() + " at " + x + "," + y + "," + z + "}";
    }
}
