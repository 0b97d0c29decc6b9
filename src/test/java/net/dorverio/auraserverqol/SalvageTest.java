/*
 * Tests the salvage station menu, opened by sneak-right-clicking a grindstone. An item
 * shift-clicked from the player's inventory moves into input slot 11, the preview slots show the
 * recipe ingredients, and slot 15 shows either the confirm text or the refusal reason. Confirming
 * pays the ingredients into the player's inventory, and closing the menu returns or drops what is
 * left in the input. Raw slots below 54 are the 54-slot menu; raw 81 and 82 are hotbar slots 0 and
 * 1, and raw 60 is storage slot 15 of the player's inventory.
 */
package net.dorverio.auraserverqol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.ShulkerBox;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class SalvageTest extends ServerHarness {
    /**
     * The fourteen menu slots that show the preview, in two rows of seven starting at 37 and at
     * 46; preview() reads only these.
     */
    static final int[] OUT = {37, 38, 39, 40, 41, 42, 43, 46, 47, 48, 49, 50, 51, 52};
    Player player;
    /**
     * The salvage menu, taken as the top inventory after open().
     */
    Inventory menu;

    @Test
    void salvagesAPickaxeIntoItsIngredients() throws Exception {
        open();
        assertEquals("Aura Item Salvage Station", plain(menu.title()));
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, menu.getItem(0).getType());
        // Slots 18 to 26 form the yellow row between the input area and the preview.
        for (int i = 18; i <= 26; i++) assertEquals(Material.YELLOW_STAINED_GLASS_PANE, menu.getItem(i).getType());
        assertEquals(List.of(), preview());
        assertNull(menu.getItem(11));
        assertEquals("Place an item to salvage", pane());

        player.getInventory().setItem(0, new ItemStack(Material.IRON_PICKAXE));
        // The shift-click is cancelled, yet the pickaxe still moves from hotbar 0 into slot 11.
        assertTrue(click(81).isCancelled());
        assertNull(player.getInventory().getItem(0));
        assertEquals(Material.IRON_PICKAXE, menu.getItem(11).getType());
        // Matches the registered pickaxe recipe: three iron ingots and two sticks.
        assertEquals(List.of("IRON_INGOTx3", "STICKx2"), preview());
        assertEquals("Click to Confirm Salvage", pane());
        // Clicks on the border (0) and on a preview slot (37) are cancelled, so preview items
        // can't be taken.
        assertTrue(click(0).isCancelled());
        assertTrue(click(37).isCancelled());
        // Collecting to the cursor from the player's inventory is cancelled only when the cursor
        // holds a stick, a material that is shown in the preview.
        for (Material held : List.of(Material.DIRT, Material.STICK)) {
            player.setItemOnCursor(new ItemStack(held));
            assertEquals(held == Material.STICK, server.callEvent(new InventoryClickEvent(player.getOpenInventory(), 60,
                    ClickType.LEFT, InventoryAction.COLLECT_TO_CURSOR)).isCancelled());
        }
        // A drag that touches preview slot 46 is cancelled, even though it also covers a player
        // slot.
        assertTrue(server.callEvent(new InventoryDragEvent(player.getOpenInventory(), player.getItemOnCursor(), Set.of(46, 60))).isCancelled());
        player.setItemOnCursor(null);

        // Clicking slot 15 confirms: the ingredients go to the player, the input empties and the
        // panes reset.
        assertTrue(click(15).isCancelled());
        assertEquals(3, count(Material.IRON_INGOT));
        assertEquals(2, count(Material.STICK));
        assertEquals("Successfully salvaged item!", last(player.messages));
        assertNull(menu.getItem(11));
        assertEquals(List.of(), preview());
        assertEquals("Place an item to salvage", pane());
    }

    @Test
    void refusesWhatCannotBeSalvagedAndReturnsTheInputOnClose() throws Exception {
        open();
        ItemStack damaged = new ItemStack(Material.IRON_PICKAXE);
        ItemMeta meta = damaged.getItemMeta();
        ((Damageable) meta).setDamage(5);
        damaged.setItemMeta(meta);
        // A damage value of 5 is enough to block salvage.
        assertEquals("Damaged items cannot be salvaged!", refused(damaged));
        // With the default config, cake is refused as not allowed.
        assertEquals("This item is not allowed to be salvaged!", refused(new ItemStack(Material.CAKE)));
        // Wool has a crafting recipe here, yet it is still refused as unsafe.
        server.addRecipe(new ShapedRecipe(key("white_wool"), new ItemStack(Material.WHITE_WOOL))
                .shape("SS", "SS").setIngredient('S', Material.STRING));
        assertEquals("This material cannot be safely salvaged!", refused(new ItemStack(Material.WHITE_WOOL)));
        // A shulker box holding one diamond is refused as a non-empty container.
        ItemStack shulker = new ItemStack(Material.SHULKER_BOX);
        BlockStateMeta box = (BlockStateMeta) shulker.getItemMeta();
        ShulkerBox state = (ShulkerBox) box.getBlockState();
        state.getInventory().addItem(new ItemStack(Material.DIAMOND));
        box.setBlockState(state);
        shulker.setItemMeta(box);
        assertEquals("Cannot salvage containers with items inside!", refused(shulker));
        assertEquals("Potions/Brewed items cannot be salvaged!", refused(new ItemStack(Material.POTION)));
        assertEquals("This item has no salvage recipe!", refused(new ItemStack(Material.ELYTRA)));
        // The test expects a stick to report no salvage recipe, even though a stick recipe is
        // registered.
        assertEquals("This item has no salvage recipe!", refused(new ItemStack(Material.STICK)));
        // One ladder is below the ladder recipe's output of 3.
        assertEquals("Stack size too small for full recipe. Add more items.", refused(new ItemStack(Material.LADDER)));
        // Refusals show only on the pane and send no chat message.
        assertTrue(player.messages.isEmpty());

        // Two ladders are expected to show seven sticks and to be used up entirely on confirm.
        player.getInventory().setItem(0, new ItemStack(Material.LADDER, 2));
        click(81);
        assertEquals(List.of("STICKx7"), preview());
        click(15);
        assertEquals(7, count(Material.STICK));
        assertNull(menu.getItem(11));

        // The configured blacklist makes the iron pickaxe refused, and allowing potions moves the
        // potion past the potion check to the recipe check.
        configure("AuraSalvageItems.blacklisted-items", List.of("iron_pickaxe"));
        reloadWith("AuraSalvageItems.allow-potion-salvage", true);
        assertEquals("This item is not allowed to be salvaged!", refused(new ItemStack(Material.IRON_PICKAXE)));
        assertEquals("This item has no salvage recipe!", refused(new ItemStack(Material.POTION)));
        // The one message is the earlier success; the refusals after the reload still sent
        // nothing.
        assertEquals(1, player.messages.size());
        // Closing the menu returns the refused potion still in the input to the player.
        player.closeInventory();
        assertEquals(1, count(Material.POTION));
    }

    @Test
    void roundsEachSlotDownSplitsStacksAndDropsTheRestWhenFull() throws Exception {
        open();
        player.getInventory().setItem(0, new ItemStack(Material.LADDER, 40));
        player.getInventory().setItem(1, new ItemStack(Material.LADDER, 32));
        // Forty ladders, then 24 of the 32: the input stops at 64, so 8 stay in hotbar slot 1.
        click(81);
        click(82);
        assertEquals(64, menu.getItem(11).getAmount());
        assertEquals(8, player.getInventory().getItem(1).getAmount());
        // 64 ladders give 21 whole batches (64 / 3) of 7 sticks, which is 147, shown in stacks of
        // 64, 64 and 19.
        assertEquals(List.of("STICKx19", "STICKx64", "STICKx64"), preview());

        click(15);
        assertEquals(147, count(Material.STICK));
        // 64 - 21 × 3 = 1 ladder stays in the input, too few for a batch, so the pane shows the
        // placing prompt again.
        assertEquals(1, menu.getItem(11).getAmount());
        assertEquals("Place an item to salvage", pane());

        // All 36 storage slots are filled, so closing cannot return the ladder and must drop it in
        // the world.
        for (int i = 0; i < 36; i++) player.getInventory().setItem(i, new ItemStack(Material.STONE, 64));
        player.closeInventory();
        Item drop = (Item) world.getEntities().stream().filter(e -> e instanceof Item).findFirst().orElseThrow();
        assertEquals(new ItemStack(Material.LADDER), drop.getItemStack());
    }

    /**
     * Recipes are registered before enabling, and the player joins next to a grindstone at (1, 64,
     * 0). A plain right-click is not cancelled and opens nothing, leaving the player's own
     * inventory as the top one. Sneaking turns the same click into a cancelled event that opens
     * the menu.
     */
    private void open() throws Exception {
        server.addRecipe(new ShapedRecipe(key("iron_pickaxe"), new ItemStack(Material.IRON_PICKAXE))
                .shape("III", " S ", " S ").setIngredient('I', Material.IRON_INGOT).setIngredient('S', Material.STICK));
        server.addRecipe(new ShapedRecipe(key("stick"), new ItemStack(Material.STICK, 4))
                .shape("P", "P").setIngredient('P', Material.OAK_PLANKS));
        server.addRecipe(new ShapedRecipe(key("ladder"), new ItemStack(Material.LADDER, 3))
                .shape("S S", "SSS", "S S").setIngredient('S', Material.STICK));
        enable();
        player = join("Alex", 0.5, 64, 0.5);
        Block block = world.getBlockAt(1, 64, 0);
        block.setType(Material.GRINDSTONE);
        assertFalse(server.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block)).isCancelled());
        assertSame(player.getInventory(), player.getOpenInventory().getTopInventory());
        player.setSneaking(true);
        assertTrue(server.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block)).isCancelled());
        menu = player.getOpenInventory().getTopInventory();
    }

    /**
     * Recipe keys use the minecraft namespace.
     */
    private static NamespacedKey key(String name) {
        return NamespacedKey.minecraft(name);
    }

    /**
     * Puts the item in hotbar 0, shift-clicks it into the input and reads the pane's reason. It
     * then clicks confirm and asserts that nothing changed: the item is still in the input and no
     * preview is shown.
     */
    private String refused(ItemStack item) {
        player.getInventory().setItem(0, item);
        click(81);
        String pane = pane();
        click(15);
        assertEquals(item, menu.getItem(11));
        assertEquals(List.of(), preview());
        return pane;
    }

    /**
     * Raw slots below 54 get a plain left pickup; higher ones get a shift-click that moves the
     * stack to the other inventory.
     */
    private InventoryClickEvent click(int raw) {
        return server.callEvent(new InventoryClickEvent(player.getOpenInventory(), raw,
                raw < 54 ? ClickType.LEFT : ClickType.SHIFT_LEFT,
                raw < 54 ? InventoryAction.PICKUP_ALL : InventoryAction.MOVE_TO_OTHER_INVENTORY));
    }

    private String pane() {
        return plain(menu.getItem(15).getItemMeta().displayName());
    }

    /**
     * Formats each shown slot as TYPExAMOUNT and sorts the results, so slot order doesn't matter;
     * the sort compares strings, so "STICKx19" comes before "STICKx64".
     */
    private List<String> preview() {
        List<String> shown = new ArrayList<>();
        for (int slot : OUT) {
            ItemStack item = menu.getItem(slot);
            if (item != null) shown.add(item.getType() + "x" + item.getAmount());
        }
        return shown.stream().sorted().toList();
    }

    /**
     * Sums only storage slots 0 to 35, leaving out armour and the off hand.
     */
    private int count(Material type) {
        int n = 0;
        for (int i = 0; i < 36; i++) {
            ItemStack item = player.getInventory().getItem(i);
            if (item != null && item.getType() == type) n += item.getAmount();
        }
        return n;
    }
}
