/*
 * Adds a clickable sort button to the last slot of chests, double chests, barrels, shulker boxes
 * and ender chests, while still letting that slot hold ordinary items. When a container opens, the
 * button is placed if the slot is empty. When it closes or its block breaks, the button is removed
 * so the marked item does not stay stored in the block. The click and drag handlers stop the
 * button from being carried off, let an item placed or shift-clicked onto it take the slot back,
 * and schedule a next-tick refresh that restores the button once the slot is empty again. A left
 * click on the button runs sortContainer, which merges, re-splits and orders every other slot by
 * getDeepCategoryRank; Floodgate players get an extra updateInventory after each change made
 * outside vanilla movement.
 */
package net.dorverio.auraserverqol;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Tag;
import org.bukkit.block.Barrel;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.Container;
import org.bukkit.block.DoubleChest;
import org.bukkit.block.ShulkerBox;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.geysermc.floodgate.api.FloodgateApi;

/**
 * Handles open, close, break, click and drag events; its only state is the config switch and the
 * key that marks button items.
 */
public class InventorySortListener implements Listener {

    private final AuraServerQoL plugin;
    private final UserDataManager userDataManager;
    /**
     * Marks button items with a byte flag in their persistent data, so recognising one never
     * depends on material, name or lore.
     */
    private final NamespacedKey sortButtonKey;

    /**
     * Global switch that every handler checks first; it defaults to true when the config key is
     * absent.
     */
    private boolean sortEnabled;

    public InventorySortListener(AuraServerQoL plugin, UserDataManager userDataManager) {
        this.plugin = plugin;
        this.userDataManager = userDataManager;
        this.sortButtonKey = new NamespacedKey(plugin, "aura_sort_button");
        // Reads the switch in the constructor so the flag is set before any event arrives.
        reloadSettings();
    }

    /**
     * Call again after a config reload to pick up a new AuraSortInventory.enabled value; nothing
     * else is re-read.
     */
    public void reloadSettings() {
        this.sortEnabled = plugin.getConfig().getBoolean("AuraSortInventory.enabled", true);
    }

    /**
     * Returns false when Floodgate is not enabled or any Throwable occurs, including a missing
     * class, so callers can use it on servers without Floodgate.
     */
    private boolean isBedrockPlayer(Player player) {
        try {
            if (!Bukkit.getPluginManager().isPluginEnabled("floodgate")) return false;
            return FloodgateApi.getInstance().isFloodgatePlayer(player.getUniqueId());
        } catch (Throwable e) {
            return false;
        }
    }

    @EventHandler
    public void onInventoryOpen(InventoryOpenEvent event) {
        if (!sortEnabled) return;
        if (!(event.getPlayer() instanceof Player player)) return;
        // Only players who pass the per-player check in userDataManager get a button, and an item
        // already in the last slot is left there.
        if (!userDataManager.isSortingEnabled(player)) return;

        Inventory inv = event.getInventory();
        if (isValidStorageContainer(inv)) {
            checkAndRefreshSortButton(inv);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!sortEnabled) return;
        // Removes the button for any closing viewer, whatever their per-player setting; an
        // ordinary item in the last slot is kept.
        Inventory inv = event.getInventory();
        if (isValidStorageContainer(inv)) {
            int sortSlot = inv.getSize() - 1;
            ItemStack item = inv.getItem(sortSlot);
            if (isSortButton(item)) {
                inv.setItem(sortSlot, null);
            }
        }
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        if (!sortEnabled) return;
        Block block = event.getBlock();
        // Runs for any Container block, not only the four kinds accepted elsewhere, and clears
        // only a marked button, so real items in the last slot still drop.
        if (block.getState() instanceof Container container) {
            Inventory inv = container.getInventory();
            int sortSlot = inv.getSize() - 1;
            ItemStack item = inv.getItem(sortSlot);
            if (isSortButton(item)) {
                inv.setItem(sortSlot, null);
            }
        }
    }

    // ---------------------------------------------------------
    // EVENT: CLICK (PRIORITY HIGH)
    // ---------------------------------------------------------
    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryClick(InventoryClickEvent event) {
        // Handles clicks only while a supported container is the top view; clicks in the player's
        // own inventory are included because a shift-click from there can fill the sort slot.
        if (!sortEnabled) return;

        Inventory clickedInv = event.getClickedInventory();
        if (clickedInv == null) return;

        Inventory topInv = event.getView().getTopInventory();
        if (!isValidStorageContainer(topInv)) return;

        // For a single 27-slot chest the sort slot is index 26. The top inventory comes first in
        // the view, so raw slot numbers match its indexes.
        int sortSlot = topInv.getSize() - 1;

        // -------------------------------------------------------------
        // HANDLE SHIFT-CLICKING FROM PLAYER INVENTORY
        // -------------------------------------------------------------
        if (event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY && clickedInv.equals(event.getView().getPlayer().getInventory())) {

            // This branch acts only when the button is present and every other slot is occupied;
            // otherwise the click continues to the checks and refresh below.
            ItemStack movingItem = event.getCurrentItem();
            if (movingItem == null || movingItem.getType() == Material.AIR) return;
            // Vanilla's slot check keeps a shulker box out of a shulker box, so it is left to it.
            if (topInv.getHolder() instanceof ShulkerBox && Tag.SHULKER_BOXES.isTagged(movingItem.getType())) return;

            ItemStack sortSlotItem = topInv.getItem(sortSlot);

            // Check if Container is Full AND Sort Button is present
            if (isSortButton(sortSlotItem) && isContainerFull(topInv, sortSlot)) {

                // Count the free space left in similar stacks already in the container
                int totalAvailableSpace = 0;
                // Totals the room left in similar stacks. Example: moving 40 cobblestone with
                // stored stacks of 60 and 50 (max 64) gives 4 + 14 = 18.
                for (int i = 0; i < sortSlot; i++) {
                    ItemStack slotItem = topInv.getItem(i);
                    if (slotItem != null && slotItem.isSimilar(movingItem)) {
                        totalAvailableSpace += (slotItem.getMaxStackSize() - slotItem.getAmount());
                    }
                }

                // If the stored stacks can hold the full amount, don't cancel
                // and let the normal move go through.
                if (totalAvailableSpace >= movingItem.getAmount()) {
                    // Vanilla merging can take the whole stack without touching the button slot,
                    // so the event is left alone.
                    return;
                }

                // --- PARTIAL OVERFLOW HANDLING ---
                // If there is some space, but not enough for all, pre-merge manually.
                if (totalAvailableSpace > 0) {
                    // Cancelling stops vanilla from also moving the stack, because the split is
                    // done by hand below.
                    event.setCancelled(true);

                    // Fills similar stacks in slot order up to the space counted above; in the
                    // example, 18 are added and 22 are left over.
                    int amountToDistribute = totalAvailableSpace;

                    // Distribute into existing stacks
                    for (int i = 0; i < sortSlot; i++) {
                        ItemStack slotItem = topInv.getItem(i);
                        if (slotItem != null && slotItem.isSimilar(movingItem)) {
                            int spaceInSlot = slotItem.getMaxStackSize() - slotItem.getAmount();
                            if (spaceInSlot > 0) {
                                int add = Math.min(amountToDistribute, spaceInSlot);
                                slotItem.setAmount(slotItem.getAmount() + add);
                                amountToDistribute -= add;
                                if (amountToDistribute <= 0) break;
                            }
                        }
                    }

                    // Put the surplus into the sort slot, replacing the button
                    // We clone it so we don't modify the player's item directly yet
                    ItemStack remainder = movingItem.clone();
                    remainder.setAmount(movingItem.getAmount() - totalAvailableSpace);
                    // The remainder is the moving amount minus the merged part (40 - 18 = 22), and
                    // it overwrites the button in the sort slot.
                    topInv.setItem(sortSlot, remainder);

                    // Clear the source slot in player inventory
                    event.setCurrentItem(null);

                    // Aggressive Sync for Bedrock
                    if (event.getWhoClicked() instanceof Player p && isBedrockPlayer(p)) {
                        // The inventories were changed directly under a cancelled event, so the
                        // view is resent for Floodgate players.
                        p.updateInventory();
                    }
                    return; // Handled partial move manually
                }

                // -------------------------------------------------------------
                // CASE: NO SPACE IN EXISTING STACKS -> ITEM TAKES THE SORT SLOT
                // -------------------------------------------------------------

                event.setCancelled(true);

                // 1. Move item to the sort slot immediately
                topInv.setItem(sortSlot, movingItem.clone());

                // 2. Clear the player's slot immediately
                event.setCurrentItem(null);

                // 3. Bedrock: force update since we bypassed Vanilla movement
                if (event.getWhoClicked() instanceof Player p && isBedrockPlayer(p)) {
                    // Without free room in similar stacks, the whole moving stack replaces the
                    // button and the source slot is cleared.
                    p.updateInventory();
                }

                return;
            }
        }

        // --- ITEM GUARD: a sort button never stays on the cursor ---
        ItemStack cursor = event.getCursor();
        // A button found on the cursor is deleted rather than given back, so it cannot be carried
        // out of the container.
        if (isSortButton(cursor)) {
            if (event.getWhoClicked() instanceof Player p) {
                p.setItemOnCursor(null);
            }
        }

        // --- TARGET PROTECTION & INTERACTION ---
        if (event.getRawSlot() == sortSlot && clickedInv.equals(topInv)) {
            ItemStack currentItem = topInv.getItem(sortSlot);

            // These rules apply only while the button is in the slot; once a real item is there,
            // the click goes to vanilla and the next-tick refresh.
            if (isSortButton(currentItem)) {
                // An empty-cursor left click sorts. The button is removed first so that, after
                // sorting, checkAndRefreshSortButton finds the slot empty and puts a fresh button
                // back.
                if (event.getCursor().getType() == Material.AIR && event.getClick().isLeftClick()) {
                    event.setCancelled(true);
                    topInv.setItem(sortSlot, null);
                    sortContainer(topInv);
                    checkAndRefreshSortButton(topInv);

                    if (event.getWhoClicked() instanceof Player p && isBedrockPlayer(p)) {
                        p.updateInventory();
                    }
                    return;
                }
                else if (event.getAction() == InventoryAction.PICKUP_ALL || event.getAction() == InventoryAction.PICKUP_HALF || event.getAction() == InventoryAction.PICKUP_ONE || event.getAction() == InventoryAction.PICKUP_SOME || event.getAction() == InventoryAction.COLLECT_TO_CURSOR || event.getAction() == InventoryAction.CLONE_STACK
                        || event.getAction() == InventoryAction.HOTBAR_SWAP || event.getAction() == InventoryAction.DROP_ALL_SLOT || event.getAction() == InventoryAction.DROP_ONE_SLOT) {
                    event.setCancelled(true);
                    return;
                }
                else if (event.getAction() == InventoryAction.PLACE_ALL || event.getAction() == InventoryAction.PLACE_ONE || event.getAction() == InventoryAction.PLACE_SOME || event.getAction() == InventoryAction.SWAP_WITH_CURSOR) {
                    // Placing or swapping onto the button puts a copy of the cursor stack in the
                    // slot and clears the cursor, so the button is dropped instead of landing on
                    // the cursor; a shulker box is never put into a shulker box.
                    event.setCancelled(true);
                    ItemStack cursorItem = event.getCursor();
                    if (event.getWhoClicked() instanceof Player p) {
                        if (cursorItem.getType() != Material.AIR && !(topInv.getHolder() instanceof ShulkerBox && Tag.SHULKER_BOXES.isTagged(cursorItem.getType()))) {
                            topInv.setItem(sortSlot, cursorItem.clone());
                            p.setItemOnCursor(null);
                            if (isBedrockPlayer(p)) p.updateInventory();
                        }
                    }
                    return;
                }
            }
        }

        // Every click that reaches this point schedules a refresh for the next tick, after vanilla
        // has applied the click, so an emptied sort slot gets its button back, for a clicker who
        // passes the same per-player check as on open and still has the container open.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (isValidStorageContainer(topInv) && userDataManager.isSortingEnabled((Player) event.getWhoClicked())
                    && event.getWhoClicked().getOpenInventory().getTopInventory() == topInv) {
                checkAndRefreshSortButton(topInv);
                if (event.getWhoClicked() instanceof Player p && isBedrockPlayer(p)) {
                    p.updateInventory();
                }
            }
        });
    }

    // ---------------------------------------------------------
    // EVENT: DRAG (LEFT-CLICK DRAG & SPREAD)
    // ---------------------------------------------------------
    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!sortEnabled) return;
        Inventory topInv = event.getView().getTopInventory();
        // Drags are checked by their raw slots; only drags whose top inventory is a supported
        // container are handled.
        if (!isValidStorageContainer(topInv)) return;

        int sortSlot = topInv.getSize() - 1;
        Set<Integer> rawSlots = event.getRawSlots();

        if (rawSlots.contains(sortSlot)) {
            ItemStack cursor = event.getCursor();
            // A drag that covers the sort slot while the cursor holds a button is cancelled
            // outright.
            if (isSortButton(cursor)) {
                event.setCancelled(true);
                return;
            }
        }

        // Bedrock Drag Support
        Bukkit.getScheduler().runTask(plugin, () -> {
            // Same next-tick refresh as for clicks, so a drag that leaves the sort slot empty gets
            // the button back.
            if (isValidStorageContainer(topInv) && userDataManager.isSortingEnabled((Player) event.getWhoClicked())
                    && event.getWhoClicked().getOpenInventory().getTopInventory() == topInv) {
                checkAndRefreshSortButton(topInv);
                if (event.getWhoClicked() instanceof Player p && isBedrockPlayer(p)) {
                    p.updateInventory();
                }
            }
        });
    }

    // ---------------------------------------------------------
    // HELPERS
    // ---------------------------------------------------------

    private boolean isContainerFull(Inventory inv, int sortSlot) {
        // Skips the sort slot, and only a null or air slot counts as free. A partly filled stack
        // counts as occupied, so 26 half-stacks in a 27-slot chest return true.
        for (int i = 0; i < sortSlot; i++) {
            ItemStack item = inv.getItem(i);
            if (item == null || item.getType() == Material.AIR) {
                return false;
            }
        }
        return true;
    }

    private void checkAndRefreshSortButton(Inventory inv) {
        int sortSlot = inv.getSize() - 1;
        ItemStack currentItem = inv.getItem(sortSlot);

        // Adds a button only to an empty last slot; an item already there is never moved.
        if (currentItem == null || currentItem.getType() == Material.AIR) {
            inv.setItem(sortSlot, createSortButton());
        }
    }

    private ItemStack createSortButton() {
        // The name and lore are only for display; isSortButton relies solely on the persistent
        // byte written below.
        ItemStack item = new ItemStack(Material.GRAY_GLAZED_TERRACOTTA);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(Component.text("Aura Sort Inventory", NamedTextColor.GOLD, TextDecoration.BOLD));
            List<Component> lore = new ArrayList<>();
            lore.add(Component.text("Click to sort items.", NamedTextColor.GRAY));
            lore.add(Component.empty());
            lore.add(Component.text("Note: Placing or shift-clicking an item here will", NamedTextColor.DARK_GRAY, TextDecoration.ITALIC));
            lore.add(Component.text("replace this button and reclaim the slot.", NamedTextColor.DARK_GRAY, TextDecoration.ITALIC));

            meta.lore(lore);
            meta.getPersistentDataContainer().set(sortButtonKey, PersistentDataType.BYTE, (byte) 1);
            item.setItemMeta(meta);
        }
        return item;
    }

    private boolean isSortButton(ItemStack item) {
        // Any item whose key holds the value 1 counts, whatever its material; items without meta
        // are rejected before getItemMeta is read.
        if (item == null || !item.hasItemMeta()) return false;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;
        Byte val = meta.getPersistentDataContainer().get(sortButtonKey, PersistentDataType.BYTE);
        return val != null && val == 1;
    }

    private boolean isValidStorageContainer(Inventory inv) {
        if (inv == null) return false;
        // Ender chests are matched by inventory type rather than by holder; every other inventory
        // needs one of the four block holders below.
        if (inv.getType() == InventoryType.ENDER_CHEST) return true;
        InventoryHolder holder = inv.getHolder();
        // A DoubleChest holder covers the combined 54-slot view, so its sort slot is the last slot
        // of the second half.
        return holder instanceof Chest || holder instanceof DoubleChest || holder instanceof Barrel || holder instanceof ShulkerBox;
    }

    private void sortContainer(Inventory inv) {
        // The last slot is never read or written. Items in indexes 0 to size-2 are copied and
        // cleared, then merged, re-split and written back from index 0.
        int maxSlot = inv.getSize() - 1;
        List<ItemStack> rawItems = new ArrayList<>();

        for (int i = 0; i < maxSlot; i++) {
            ItemStack item = inv.getItem(i);
            // Button items are neither collected nor cleared by this loop.
            if (item != null && item.getType() != Material.AIR && !isSortButton(item)) {
                rawItems.add(item.clone());
                inv.setItem(i, null);
            }
        }

        // With nothing collected, no slot was cleared, so the inventory is unchanged.
        if (rawItems.isEmpty()) return;

        // Merging ignores max stack size for now, so 60 and 50 stone become one entry of 110.
        // isSimilar keeps items with different meta in separate entries.
        List<ItemStack> consolidated = new ArrayList<>();
        for (ItemStack item : rawItems) {
            boolean merged = false;
            for (ItemStack existing : consolidated) {
                if (existing.isSimilar(item)) {
                    existing.setAmount(existing.getAmount() + item.getAmount());
                    merged = true;
                    break;
                }
            }
            // The item is cloned so later setAmount calls change only the consolidated copy.
            if (!merged) consolidated.add(item.clone());
        }

        // Each total is cut into full stacks plus a remainder: 110 stone with max 64 gives 64 and
        // 46, and items with max 1 become one entry each.
        List<ItemStack> finalStacks = new ArrayList<>();
        for (ItemStack item : consolidated) {
            int maxStack = item.getMaxStackSize();
            int remainingAmount = item.getAmount();
            while (remainingAmount > 0) {
                ItemStack splitStack = item.clone();
                int batchSize = Math.min(remainingAmount, maxStack);
                splitStack.setAmount(batchSize);
                finalStacks.add(splitStack);
                remainingAmount -= batchSize;
            }
        }

        // Orders by category rank, then by material name alphabetically, then larger amounts
        // first, so the 64 stack comes before the 46.
        finalStacks.sort(Comparator
                .comparingInt((ItemStack item) -> getDeepCategoryRank(item.getType()))
                .thenComparing(item -> item.getType().name())
                .thenComparing((item1, item2) -> Integer.compare(item2.getAmount(), item1.getAmount()))
        );

        int slotIndex = 0;
        for (ItemStack item : finalStacks) {
            // Stacks past the last usable slot are skipped. When stored stacks are at or below
            // their max size, re-splitting cannot produce more stacks than there were slots.
            if (slotIndex < maxSlot) {
                inv.setItem(slotIndex, item);
                slotIndex++;
            }
        }
    }

    // Category rank used as the primary sort key; lower ranks come first.
    private int getDeepCategoryRank(Material mat) {
        // Checks run top to bottom and the first match wins: IRON_ORE gets 50 from the ore check
        // before the RAW_ prefix check, and RAW_IRON_BLOCK gets 33 even earlier. Air ranks 999 and
        // anything unmatched 130.
        if (mat.isAir()) return 999;
        String name = mat.name();
        if (Tag.ITEMS_HEAD_ARMOR.isTagged(mat) || Tag.ITEMS_CHEST_ARMOR.isTagged(mat) || Tag.ITEMS_LEG_ARMOR.isTagged(mat) || Tag.ITEMS_FOOT_ARMOR.isTagged(mat) || mat == Material.WOLF_ARMOR || mat == Material.ELYTRA) return 10;
        if (Tag.ITEMS_SWORDS.isTagged(mat) || Tag.ITEMS_AXES.isTagged(mat) || mat == Material.MACE || mat == Material.TRIDENT) return 11;
        if (mat == Material.BOW || mat == Material.CROSSBOW || Tag.ITEMS_ARROWS.isTagged(mat)) return 12;
        if (mat == Material.SHIELD) return 13;
        if (Tag.ITEMS_PICKAXES.isTagged(mat) || Tag.ITEMS_SHOVELS.isTagged(mat) || Tag.ITEMS_HOES.isTagged(mat)) return 20;
        if (mat == Material.FISHING_ROD || mat == Material.SHEARS || mat == Material.FLINT_AND_STEEL || mat == Material.COMPASS || mat == Material.RECOVERY_COMPASS || mat == Material.CLOCK || mat == Material.SPYGLASS || mat == Material.BRUSH) return 21;
        if (mat == Material.SADDLE || mat == Material.LEAD || mat == Material.NAME_TAG) return 22;
        if (mat == Material.DIAMOND || mat == Material.EMERALD || mat == Material.QUARTZ || mat == Material.LAPIS_LAZULI || mat == Material.AMETHYST_SHARD || mat == Material.ECHO_SHARD || mat == Material.NETHER_STAR) return 30;
        if (mat == Material.DIAMOND_BLOCK || mat == Material.EMERALD_BLOCK || mat == Material.QUARTZ_BLOCK || mat == Material.LAPIS_BLOCK || mat == Material.AMETHYST_BLOCK) return 31;
        if (mat == Material.IRON_INGOT || mat == Material.GOLD_INGOT || mat == Material.COPPER_INGOT || mat == Material.NETHERITE_INGOT || mat == Material.NETHERITE_SCRAP) return 32;
        if (mat == Material.IRON_BLOCK || mat == Material.GOLD_BLOCK || mat == Material.COPPER_BLOCK || mat == Material.NETHERITE_BLOCK || mat == Material.RAW_IRON_BLOCK || mat == Material.RAW_GOLD_BLOCK || mat == Material.RAW_COPPER_BLOCK) return 33;
        if (mat == Material.ENDER_PEARL || mat == Material.ENDER_EYE || mat == Material.DRAGON_BREATH || mat == Material.TOTEM_OF_UNDYING) return 34;
        if (mat == Material.EXPERIENCE_BOTTLE) return 35;
        if (Tag.LOGS.isTagged(mat) || mat == Material.CRIMSON_STEM || mat == Material.WARPED_STEM || mat == Material.CRIMSON_HYPHAE || mat == Material.WARPED_HYPHAE || mat == Material.STRIPPED_CRIMSON_STEM || mat == Material.STRIPPED_WARPED_STEM || mat == Material.STRIPPED_CRIMSON_HYPHAE || mat == Material.STRIPPED_WARPED_HYPHAE) return 40;
        if (Tag.PLANKS.isTagged(mat)) return 41;
        // Substring checks also catch names such as CHEST_BOAT, and the same applies to the other
        // name tests below.
        if (name.contains("BOAT") || name.contains("RAFT")) return 42;
        if (Tag.SAPLINGS.isTagged(mat)) return 43;
        if (Tag.LEAVES.isTagged(mat)) return 44;
        if (Tag.FLOWERS.isTagged(mat)) return 45;
        if (Tag.COAL_ORES.isTagged(mat) || Tag.IRON_ORES.isTagged(mat) || Tag.GOLD_ORES.isTagged(mat) || Tag.DIAMOND_ORES.isTagged(mat) || Tag.EMERALD_ORES.isTagged(mat) || Tag.LAPIS_ORES.isTagged(mat) || Tag.REDSTONE_ORES.isTagged(mat) || Tag.COPPER_ORES.isTagged(mat) || name.endsWith("_ORE")) return 50;
        if (name.startsWith("RAW_")) return 51;
        if (Tag.BASE_STONE_OVERWORLD.isTagged(mat) || Tag.BASE_STONE_NETHER.isTagged(mat) || Tag.STONE_BRICKS.isTagged(mat) || Tag.STONE_ORE_REPLACEABLES.isTagged(mat)) return 52;
        if (mat == Material.DIRT || mat == Material.COARSE_DIRT || mat == Material.PODZOL || mat == Material.ROOTED_DIRT || mat == Material.SAND || mat == Material.RED_SAND || mat == Material.GRAVEL || mat == Material.CLAY || mat == Material.MUD) return 53;
        if (Tag.STAIRS.isTagged(mat) || name.endsWith("_STAIRS")) return 60;
        if (Tag.SLABS.isTagged(mat) || name.endsWith("_SLAB")) return 61;
        if (Tag.WALLS.isTagged(mat) || name.endsWith("_WALL")) return 62;
        if (Tag.FENCES.isTagged(mat) || Tag.FENCE_GATES.isTagged(mat)) return 63;
        if (Tag.DOORS.isTagged(mat) || Tag.TRAPDOORS.isTagged(mat)) return 64;
        if (mat == Material.REDSTONE || mat == Material.REDSTONE_BLOCK || mat == Material.REDSTONE_TORCH || mat == Material.REPEATER || mat == Material.COMPARATOR || mat == Material.LEVER || mat == Material.TARGET || mat == Material.DAYLIGHT_DETECTOR || mat == Material.TRIPWIRE_HOOK) return 70;
        if (Tag.BUTTONS.isTagged(mat) || Tag.PRESSURE_PLATES.isTagged(mat)) return 71;
        if (mat == Material.PISTON || mat == Material.STICKY_PISTON || mat == Material.OBSERVER) return 72;
        if (mat == Material.HOPPER || mat == Material.DISPENSER || mat == Material.DROPPER || mat == Material.CHEST || mat == Material.TRAPPED_CHEST || mat == Material.BARREL) return 73;
        if (Tag.RAILS.isTagged(mat) || name.contains("MINECART")) return 74;
        if (Tag.WOOL.isTagged(mat)) return 80;
        if (Tag.WOOL_CARPETS.isTagged(mat) || name.endsWith("_CARPET")) return 81;
        if (name.contains("CONCRETE")) return 82;
        // GRAY_GLAZED_TERRACOTTA, the button material, ranks here too, but button items are never
        // collected for sorting.
        if (name.contains("TERRACOTTA") || name.contains("GLAZED_TERRACOTTA")) return 83;
        if (name.contains("STAINED_GLASS")) return 84;
        if (Tag.BEDS.isTagged(mat)) return 85;
        if (Tag.CANDLES.isTagged(mat)) return 86;
        if (Tag.SHULKER_BOXES.isTagged(mat)) return 87;
        if (Tag.BANNERS.isTagged(mat)) return 88;
        // The SEED exclusions keep seed items out of the crop ranks; they reach 100 or 101 further
        // down.
        if (!name.contains("SEED") && (mat == Material.WHEAT || mat == Material.CARROT || mat == Material.POTATO || mat == Material.BEETROOT || mat == Material.NETHER_WART || mat == Material.SWEET_BERRIES || mat == Material.GLOW_BERRIES)) return 90;
        if (!name.contains("SEED") && (mat == Material.MELON || mat == Material.MELON_SLICE || mat == Material.PUMPKIN || mat == Material.CARVED_PUMPKIN)) return 91;
        if (mat == Material.SUGAR_CANE || mat == Material.BAMBOO || mat == Material.CACTUS) return 92;
        if (!name.contains("SEED") && (Tag.CROPS.isTagged(mat) || name.contains("COCOA"))) return 93;
        // Torchflower seeds and pitcher pods match 101 before the general seed check at 100, so
        // they sort after other seeds.
        if (mat == Material.TORCHFLOWER_SEEDS || mat == Material.PITCHER_POD) return 101;
        if (name.contains("SEED") || mat == Material.WHEAT_SEEDS || mat == Material.MELON_SEEDS || mat == Material.PUMPKIN_SEEDS || mat == Material.BEETROOT_SEEDS) return 100;
        if (mat == Material.POTION) return 113;
        if (mat == Material.SPLASH_POTION) return 114;
        if (mat == Material.LINGERING_POTION) return 115;
        // Rank values need not follow the order of the checks: stews and milk (112) are tested
        // after potions (113 to 115) but still sort before them.
        if (mat == Material.HONEY_BOTTLE || mat == Material.MILK_BUCKET || name.endsWith("_STEW") || name.endsWith("_SOUP")) return 112;
        if (mat == Material.BEEF || mat == Material.PORKCHOP || mat == Material.CHICKEN || mat == Material.MUTTON || mat == Material.RABBIT || mat == Material.COD || mat == Material.SALMON || mat == Material.APPLE) return 111;
        // Edible items whose names contain the listed words are not ranked here and continue to
        // the later checks.
        if (mat.isEdible() && !name.contains("SEED") && !name.contains("CARROT") && !name.contains("POTATO") && !name.contains("MELON") && !name.contains("BERRIES")) return 110;
        if (name.endsWith("_SPAWN_EGG")) return 123;
        if (mat == Material.PLAYER_HEAD || mat == Material.SKELETON_SKULL || mat == Material.WITHER_SKELETON_SKULL || mat == Material.ZOMBIE_HEAD || mat == Material.CREEPER_HEAD || mat == Material.PIGLIN_HEAD || mat == Material.DRAGON_HEAD || name.endsWith("_HEAD") || name.endsWith("_SKULL")) return 122;
        if (mat == Material.MAGMA_CREAM || mat == Material.BLAZE_ROD || mat == Material.GHAST_TEAR || Tag.SCULK_REPLACEABLE.isTagged(mat)) return 121;
        if (mat == Material.LEATHER || mat == Material.FEATHER || mat == Material.GUNPOWDER || mat == Material.STRING || mat == Material.SPIDER_EYE || mat == Material.ROTTEN_FLESH || mat == Material.BONE || mat == Material.SLIME_BALL || mat == Material.PHANTOM_MEMBRANE) return 120;
        if (name.endsWith("_DYE") || name.contains("DYE")) return 125;
        if (mat == Material.BONE_MEAL || mat == Material.INK_SAC || mat == Material.GLOW_INK_SAC) return 126;
        // ENCHANTED_BOOK is tested before the general BOOK substring, so it gets 129 instead of
        // 128; the substring also matches names such as BOOKSHELF.
        if (mat == Material.ENCHANTED_BOOK) return 129;
        if (name.contains("BOOK")) return 128;
        return 130;
    }
}
