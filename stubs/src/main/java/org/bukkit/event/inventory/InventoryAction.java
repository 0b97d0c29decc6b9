/* Stand-in for Paper's InventoryAction: what a click does. */
package org.bukkit.event.inventory;

public enum InventoryAction {
    PICKUP_ALL, PICKUP_SOME, PICKUP_HALF, PICKUP_ONE, PLACE_ALL, PLACE_SOME, PLACE_ONE,
    SWAP_WITH_CURSOR, MOVE_TO_OTHER_INVENTORY, CLONE_STACK, COLLECT_TO_CURSOR,
    HOTBAR_SWAP, DROP_ALL_SLOT, DROP_ONE_SLOT
}
