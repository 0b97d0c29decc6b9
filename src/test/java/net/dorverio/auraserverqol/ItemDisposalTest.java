/*
 * Tests the item disposal window: a 54-slot "Item Disposal" inventory framed with red glass panes.
 * It opens one tick after a right click on a lava bucket in the inventory, or from /auradisposal
 * while a lava bucket is held. On close, items left in the window are destroyed, while items on
 * the cursor are returned to the inventory or dropped when it is full. The window also locks its
 * frame and resyncs the player registered with addFloodgate.
 */
package net.dorverio.auraserverqol;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ItemDisposalTest extends ServerHarness {

    /**
     * Right clicks use PICKUP_HALF and all other types PICKUP_ALL. Returns the fired event so
     * callers can read isCancelled.
     */
    private InventoryClickEvent click(Player player, int rawSlot, ClickType type) {
        return server.callEvent(new InventoryClickEvent(player.getOpenInventory(), rawSlot, type,
                type == ClickType.RIGHT ? InventoryAction.PICKUP_HALF : InventoryAction.PICKUP_ALL));
    }

    /**
     * Identifies the window by its 54 slots and its plain title.
     */
    private boolean disposalOpen(Player player) {
        Inventory top = player.getOpenInventory().getTopInventory();
        return top.getSize() == 54 && "Item Disposal".equals(plain(top.title()));
    }

    @Test
    void rightClickOnLavaBucketOpensWindowThatDestroysItsContentsOnClose() throws Exception {
        enable();
        Player player = join("Alex", 0.5, 64, 0.5);
        player.getInventory().setItem(5, new ItemStack(Material.LAVA_BUCKET));

        // A left click on the bucket is not cancelled and opens nothing.
        assertFalse(click(player, 5, ClickType.LEFT).isCancelled());
        server.tick(1);
        assertFalse(disposalOpen(player));

        // The right click is cancelled and the emerald on the cursor goes to the first free slot,
        // 0, because slot 5 holds the bucket. The window only appears after the next tick.
        player.setItemOnCursor(new ItemStack(Material.EMERALD));
        assertTrue(click(player, 5, ClickType.RIGHT).isCancelled());
        assertEquals(new ItemStack(Material.EMERALD), player.getInventory().getItem(0));
        assertFalse(disposalOpen(player));
        server.tick(1);
        assertTrue(disposalOpen(player));
        Inventory gui = player.getOpenInventory().getTopInventory();
        // The frame covers the top row 0 to 8, the bottom row 45 to 53, and the first and last
        // column of the middle rows. That leaves slots such as 10 free for items.
        Set<Integer> sides = Set.of(9, 17, 18, 26, 27, 35, 36, 44);
        for (int i = 0; i < 54; i++) {
            boolean frame = i < 9 || i >= 45 || sides.contains(i);
            assertEquals(frame ? Material.RED_STAINED_GLASS_PANE : null,
                    gui.getItem(i) == null ? null : gui.getItem(i).getType(), "slot " + i);
        }

        // On close, the dirt left in slot 10 is destroyed, the 2 diamonds on the cursor go to slot
        // 1, no dirt reaches any slot 0 to 40, and nothing is dropped.
        gui.setItem(10, new ItemStack(Material.DIRT, 32));
        player.setItemOnCursor(new ItemStack(Material.DIAMOND, 2));
        player.closeInventory();
        assertEquals(Material.AIR, player.getItemOnCursor().getType());
        assertEquals(new ItemStack(Material.DIAMOND, 2), player.getInventory().getItem(1));
        for (int i = 0; i < 41; i++) {
            ItemStack item = player.getInventory().getItem(i);
            assertTrue(item == null || item.getType() != Material.DIRT);
        }
        assertTrue(world.getEntities().stream().allMatch(e -> e == player));

        // With every storage slot full except the bucket's, the emerald and then the diamonds are
        // dropped as item entities, in that order.
        for (int i = 0; i < 36; i++) if (i != 5) player.getInventory().setItem(i, new ItemStack(Material.STONE, 64));
        player.setItemOnCursor(new ItemStack(Material.EMERALD));
        click(player, 5, ClickType.RIGHT);
        server.tick(1);
        player.setItemOnCursor(new ItemStack(Material.DIAMOND, 2));
        player.closeInventory();
        assertEquals(List.of(new ItemStack(Material.EMERALD), new ItemStack(Material.DIAMOND, 2)), world.getEntities().stream()
                .filter(e -> e instanceof Item).map(e -> ((Item) e).getItemStack()).toList());
    }

    @Test
    void frameIsLockedAndBedrockPlayersAreResyncedAfterEachClick() throws Exception {
        enable();
        Player bedrock = join("Bedrock", 0.5, 64, 0.5);
        Player java = join("Java", 2.5, 64, 0.5);
        server.addFloodgate(bedrock);
        // Both players open the window by right-clicking a bucket in slot 20.
        for (Player p : new Player[]{bedrock, java}) {
            p.getInventory().setItem(20, new ItemStack(Material.LAVA_BUCKET));
            click(p, 20, ClickType.RIGHT);
        }
        server.tick(1);
        assertEquals(0, bedrock.inventoryUpdates);

        // Frame slots 0 and 44 are cancelled; interior slot 10 and raw slot 54, the first player
        // slot below the 54-slot window, are not.
        assertTrue(click(bedrock, 0, ClickType.LEFT).isCancelled());
        assertTrue(click(bedrock, 44, ClickType.LEFT).isCancelled());
        assertFalse(click(bedrock, 10, ClickType.LEFT).isCancelled());
        assertFalse(click(bedrock, 54, ClickType.LEFT).isCancelled());
        // No resync happens during the clicks. After one tick there are 4, one for each click
        // whether or not it was cancelled.
        assertEquals(0, bedrock.inventoryUpdates);
        server.tick(1);
        assertEquals(4, bedrock.inventoryUpdates);

        // A frame click from the player not registered through addFloodgate causes no resync.
        click(java, 0, ClickType.LEFT);
        server.tick(1);
        assertEquals(0, java.inventoryUpdates);
    }

    @Test
    void commandNeedsALavaBucketInEitherHandAndHonoursTheSwitch() throws Exception {
        enable();
        Player player = join("Alex", 0.5, 64, 0.5);
        // Without a lava bucket the command only sends the message. A bucket in either the off
        // hand or the main hand opens the window.
        server.dispatch(player, "/auradisposal");
        assertFalse(disposalOpen(player));
        assertEquals("You must hold a Lava Bucket in your main hand or off hand to open disposal.",
                last(player.messages));

        player.getInventory().setItemInOffHand(new ItemStack(Material.LAVA_BUCKET));
        server.dispatch(player, "/auradisposal");
        assertTrue(disposalOpen(player));
        player.closeInventory();
        player.getInventory().setItemInOffHand(null);
        player.getInventory().setItemInMainHand(new ItemStack(Material.LAVA_BUCKET));
        server.dispatch(player, "/auradisposal");
        assertTrue(disposalOpen(player));
        player.closeInventory();

        // With AuraItemDisposal.enabled false, the command reports the feature as disabled and a
        // right click opens no window.
        reloadWith("AuraItemDisposal.enabled", false);
        server.dispatch(player, "/auradisposal");
        assertEquals("Item disposal is currently disabled.", last(player.messages));
        assertFalse(click(player, 0, ClickType.RIGHT).isCancelled());
        server.tick(1);
        assertFalse(disposalOpen(player));
    }
}
