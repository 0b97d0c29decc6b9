/* Stand-in for Paper's InventoryType: kinds of inventory and their default sizes. */
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST(27), ENDER_CHEST(27), BARREL(27), SHULKER_BOX(27), HOPPER(5), FURNACE(3), DISPENSER(9), DROPPER(9),
    PLAYER(41);

    private final int defaultSize;

    InventoryType(int defaultSize) {
        this.defaultSize = defaultSize;
    }

    public int getDefaultSize() {
        return defaultSize;
    }
}
