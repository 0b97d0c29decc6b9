/*
 * The stand-in's block states: a plain one, and containers whose inventory's holder is the state
 * (chest, barrel and shulker box as their interfaces, any other container such as a furnace as a
 * plain Container). A placed container keeps its state, so its inventory lasts.
 */
package org.bukkit.block;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

public class StandInBlockState implements BlockState {
    private final Material type;
    private final Block block;

    StandInBlockState(Material type, Block block) {
        this.type = type;
        this.block = block;
    }

    /**
     * The state a block of this type has; block is null for a state kept in an item.
     */
    public static BlockState of(Material type, Block block) {
        return switch (type) {
            case CHEST, TRAPPED_CHEST -> new ChestState(type, block);
            case BARREL -> new BarrelState(type, block);
            case SHULKER_BOX -> new ShulkerState(type, block);
            case FURNACE, HOPPER, DISPENSER, DROPPER -> new ContainerState(type, block);
            default -> new StandInBlockState(type, block);
        };
    }

    @Override
    public Material getType() {
        return type;
    }

    @Override
    public Block getBlock() {
        return block;
    }

    static class ContainerState extends StandInBlockState implements Container {
        private final Inventory inventory;

        ContainerState(Material type, Block block) {
            super(type, block);
            InventoryType invType = InventoryType.valueOf(type == Material.TRAPPED_CHEST ? "CHEST" : type.name());
            inventory = Bukkit.createInventory(this, invType);
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }

    static class ChestState extends ContainerState implements Chest {
        ChestState(Material type, Block block) { super(type, block); }
    }

    static class BarrelState extends ContainerState implements Barrel {
        BarrelState(Material type, Block block) { super(type, block); }
    }

    static class ShulkerState extends ContainerState implements ShulkerBox {
        ShulkerState(Material type, Block block) { super(type, block); }
    }
}
