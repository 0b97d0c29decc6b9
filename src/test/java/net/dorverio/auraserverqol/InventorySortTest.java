/*
 * Tests the sort button placed in the last slot of open storage inventories: a gray glazed
 * terracotta item tagged with byte 1 under aura_sort_button. Each test calls openChest first,
 * which enables the plugin, sets player, and opens a chest at (1, 64, 0). Tests then fire click,
 * drag, move and pickup events and check the following. The button exists only while the inventory
 * is open and sorts on left click. It cannot leave its inventory and gives up its slot to
 * overflow. /aurasort and the config switch turn it off.
 */
package net.dorverio.auraserverqol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Container;
import org.bukkit.block.DoubleChest;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class InventorySortTest extends ServerHarness {
    Player player;

    /**
     * Places a container block at (x, 64, 0) and returns its inventory.
     */
    private Inventory place(Material type, int x) {
        world.getBlockAt(x, 64, 0).setType(type);
        return ((Container) world.getBlockAt(x, 64, 0).getState()).getInventory();
    }

    private Inventory openChest() throws Exception {
        enable();
        player = join("Alex", 0, 64, 0);
        Inventory chest = place(Material.CHEST, 1);
        player.openInventory(chest);
        return chest;
    }

    /**
     * A missing tag makes the Byte.valueOf(1).equals check false rather than throwing, so a plain
     * terracotta item is not a button.
     */
    private boolean isButton(ItemStack item) {
        return item != null && item.getType() == Material.GRAY_GLAZED_TERRACOTTA && item.hasItemMeta()
                && Byte.valueOf((byte) 1).equals(item.getItemMeta().getPersistentDataContainer()
                        .get(new NamespacedKey(plugin, "aura_sort_button"), PersistentDataType.BYTE));
    }

    /**
     * Raw slots count the top inventory first, so with a 27-slot chest, 0 to 26 are chest slots
     * and 27 is the first player slot.
     */
    private boolean click(int rawSlot, ClickType type, InventoryAction action) {
        InventoryClickEvent event = new InventoryClickEvent(player.getOpenInventory(), rawSlot, type, action);
        server.callEvent(event);
        return event.isCancelled();
    }

    /**
     * Puts the given amount of stone in player slot 9 and shift-clicks it from raw slot 27, the
     * player slot that follows the 27-slot chest.
     */
    private boolean shift(int stone) {
        player.getInventory().setItem(9, new ItemStack(Material.STONE, stone));
        return click(27, ClickType.SHIFT_LEFT, InventoryAction.MOVE_TO_OTHER_INVENTORY);
    }

    @Test
    void storageContainersGetAButtonWhileOpenAndNeverKeepIt() throws Exception {
        // A single chest has 27 slots, so the button is at 26. The loop checks that barrels,
        // shulker boxes, double chests and ender chests each get it at size - 1.
        Inventory chest = openChest();
        assertTrue(isButton(chest.getItem(26)));
        assertEquals("Aura Sort Inventory", plain(chest.getItem(26).getItemMeta().displayName()));
        for (Inventory inv : List.of(place(Material.BARREL, 2), place(Material.SHULKER_BOX, 3),
                new DoubleChest().getInventory(), Bukkit.createInventory(player, InventoryType.ENDER_CHEST))) {
            player.openInventory(inv);
            assertTrue(isButton(inv.getItem(inv.getSize() - 1)), inv.getType() + " " + inv.getSize());
        }
        // Opening another inventory removes the chest's button. A furnace gets no button, so its
        // slot 2 stays empty.
        assertNull(chest.getItem(26));
        Inventory furnace = place(Material.FURNACE, 4);
        player.openInventory(furnace);
        assertNull(furnace.getItem(2));

        // Breaking the chest while it is open clears the button so it is not left in the slot.
        // Bread placed in slot 26 is left there through open, break and close.
        player.openInventory(chest);
        server.callEvent(new BlockBreakEvent(world.getBlockAt(1, 64, 0), player));
        assertNull(chest.getItem(26));
        chest.setItem(26, new ItemStack(Material.BREAD));
        player.openInventory(chest);
        server.callEvent(new BlockBreakEvent(world.getBlockAt(1, 64, 0), player));
        player.closeInventory();
        assertEquals(new ItemStack(Material.BREAD), chest.getItem(26));
    }

    @Test
    void leftClickOnTheButtonMergesResplitsAndOrdersByCategory() throws Exception {
        Inventory chest = openChest();
        // Stone 60 + 50 = 110 is resplit as 64 + 46. The expected order is sword, log, stone,
        // dirt, packed from slot 0.
        chest.setItem(3, new ItemStack(Material.STONE, 60));
        chest.setItem(7, new ItemStack(Material.DIAMOND_SWORD));
        chest.setItem(12, new ItemStack(Material.STONE, 50));
        chest.setItem(18, new ItemStack(Material.DIRT, 10));
        chest.setItem(25, new ItemStack(Material.OAK_LOG, 3));
        assertTrue(click(26, ClickType.LEFT, InventoryAction.PICKUP_ALL));
        List<ItemStack> sorted = List.of(new ItemStack(Material.DIAMOND_SWORD), new ItemStack(Material.OAK_LOG, 3),
                new ItemStack(Material.STONE, 64), new ItemStack(Material.STONE, 46), new ItemStack(Material.DIRT, 10));
        for (int i = 0; i < 26; i++) assertEquals(i < 5 ? sorted.get(i) : null, chest.getItem(i), "slot " + i);
        assertTrue(isButton(chest.getItem(26)));
    }

    @Test
    void theButtonCannotBeCarriedOffButItsSlotCanBeUsed() throws Exception {
        Inventory chest = openChest();
        // Right-click, number-key and drop clicks on the button are all cancelled, and the button
        // stays.
        assertTrue(click(26, ClickType.RIGHT, InventoryAction.PICKUP_HALF));
        assertTrue(click(26, ClickType.NUMBER_KEY, InventoryAction.HOTBAR_SWAP));
        assertTrue(click(26, ClickType.DROP, InventoryAction.DROP_ONE_SLOT));
        assertTrue(isButton(chest.getItem(26)));

        // Placing onto the button is cancelled, yet the bread ends up in slot 26 and the cursor is
        // emptied.
        player.setItemOnCursor(new ItemStack(Material.BREAD, 5));
        assertTrue(click(26, ClickType.LEFT, InventoryAction.PLACE_ALL));
        assertEquals(new ItemStack(Material.BREAD, 5), chest.getItem(26));
        assertEquals(Material.AIR, player.getItemOnCursor().getType());

        // Bread in slot 26 is an ordinary item, so picking it up is not cancelled. Once the slot
        // is empty, the button returns after one tick.
        assertFalse(click(26, ClickType.LEFT, InventoryAction.PICKUP_ALL));
        chest.setItem(26, null);
        server.tick(1);
        assertTrue(isButton(chest.getItem(26)));

        // A copy of the button held on the cursor does not remain there after a click elsewhere.
        player.setItemOnCursor(chest.getItem(26).clone());
        click(0, ClickType.LEFT, InventoryAction.PLACE_ALL);
        assertEquals(Material.AIR, player.getItemOnCursor().getType());
    }

    @Test
    void shiftClickIntoAFullChestTakesTheButtonSlotOnlyForWhatDoesNotFit() throws Exception {
        Inventory chest = openChest();
        // Slots 0 and 1 hold 60 and 50 stone, and slots 2 to 25 hold dirt except slot 5. That
        // leaves room for 4 + 14 + 64 = 82, so shifting 40 is a normal move and is not cancelled.
        for (int i = 2; i < 26; i++) if (i != 5) chest.setItem(i, new ItemStack(Material.DIRT, 64));
        chest.setItem(0, new ItemStack(Material.STONE, 60));
        chest.setItem(1, new ItemStack(Material.STONE, 50));
        assertFalse(shift(40));
        chest.setItem(5, new ItemStack(Material.DIRT, 64));
        // With slot 5 filled, the room is 4 + 14 = 18, so 18 stone fits exactly. The click is left
        // alone and the button stays.
        assertFalse(shift(18));
        assertTrue(isButton(chest.getItem(26)));
        assertEquals(60, chest.getItem(0).getAmount());

        // 40 stone against 18 of room: slots 0 and 1 are filled to 64, the remaining 22 replace
        // the button in slot 26, and player slot 9 is emptied.
        assertTrue(shift(40));
        assertEquals(64, chest.getItem(0).getAmount());
        assertEquals(64, chest.getItem(1).getAmount());
        assertEquals(new ItemStack(Material.STONE, 22), chest.getItem(26));
        assertNull(player.getInventory().getItem(9));

        chest.setItem(26, null);
        player.openInventory(chest);
        // Slots 0 and 1 are already full, so all 40 go to the reopened chest's free slot 26.
        assertTrue(shift(40));
        assertEquals(new ItemStack(Material.STONE, 40), chest.getItem(26));
        assertNull(player.getInventory().getItem(9));

        // A shulker box can go neither into a full shulker box nor onto its button. The button
        // stays, and both boxes remain with the player.
        Inventory box = place(Material.SHULKER_BOX, 2);
        for (int i = 0; i < 26; i++) box.setItem(i, new ItemStack(Material.DIRT, 64));
        player.openInventory(box);
        player.getInventory().setItem(9, new ItemStack(Material.SHULKER_BOX));
        click(27, ClickType.SHIFT_LEFT, InventoryAction.MOVE_TO_OTHER_INVENTORY);
        player.setItemOnCursor(new ItemStack(Material.SHULKER_BOX));
        click(26, ClickType.LEFT, InventoryAction.PLACE_ALL);
        assertTrue(isButton(box.getItem(26)));
        assertEquals(new ItemStack(Material.SHULKER_BOX), player.getInventory().getItem(9));
        assertEquals(new ItemStack(Material.SHULKER_BOX), player.getItemOnCursor());
    }

    @Test
    void aurasortAndTheConfigSwitchTurnTheButtonOff() throws Exception {
        Inventory chest = openChest();
        // /aurasort turns the button off for this player. Reopening, clicking, dragging and
        // ticking do not bring it back until the command is given again.
        server.dispatch(player, "/aurasort");
        assertEquals("AuraSort inventory sorting buttons have been DISABLED.", last(player.messages));
        player.openInventory(chest);
        assertNull(chest.getItem(26));
        click(0, ClickType.LEFT, InventoryAction.PICKUP_ALL);
        server.callEvent(new InventoryDragEvent(player.getOpenInventory(), new ItemStack(Material.DIRT, 2), Set.of(0, 1)));
        server.tick(1);
        assertNull(chest.getItem(26));
        server.dispatch(player, "/aurasort");
        assertEquals("AuraSort inventory sorting buttons have been ENABLED.", last(player.messages));
        player.openInventory(chest);
        assertTrue(isButton(chest.getItem(26)));

        player.closeInventory();
        reloadWith("AuraSortInventory.enabled", false);
        player.openInventory(chest);
        assertNull(chest.getItem(26));
    }

    @Test
    void hoppersAndTransfersCannotTakeTheButton() throws Exception {
        // For the button and for plain stone in turn, a hopper pickup, an item move, a shift-click
        // out of the hopper and a placement are each expected to be cancelled only for the button.
        ItemStack button = openChest().getItem(26).clone();
        Inventory hopper = Bukkit.createInventory(null, InventoryType.HOPPER);
        player.openInventory(hopper);
        for (ItemStack item : List.of(button, new ItemStack(Material.STONE))) {
            boolean isButton = item == button;
            InventoryPickupItemEvent pickup = new InventoryPickupItemEvent(hopper,
                    world.dropItemNaturally(new Location(world, 0, 64, 0), item));
            server.callEvent(pickup);
            assertEquals(isButton, pickup.isCancelled());
            InventoryMoveItemEvent move = new InventoryMoveItemEvent(item);
            server.callEvent(move);
            assertEquals(isButton, move.isCancelled());
            hopper.setItem(0, item);
            assertEquals(isButton, click(0, ClickType.SHIFT_LEFT, InventoryAction.MOVE_TO_OTHER_INVENTORY));
            player.setItemOnCursor(item);
            assertEquals(isButton, click(1, ClickType.LEFT, InventoryAction.PLACE_ALL));
            player.setItemOnCursor(null);
        }
    }
}
