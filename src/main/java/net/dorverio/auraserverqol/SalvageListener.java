/*
 * Turns a shift right-click on a grindstone into a 54-slot salvage menu. A player places a stack
 * in the input slot and sees a preview of the crafting ingredients that stack would give back, and
 * pressing the confirm pane hands those ingredients to the player. The click handler keeps the
 * menu's fixed layout, moves items into the input slot and refreshes the preview. The preview and
 * the confirm step each check the item against the same blocked lists, damage, contents and recipe
 * filters, then work out the ingredients from the first qualifying shaped or shapeless recipe. The
 * output slots only show the preview; the items the player receives are always recalculated at
 * confirm time, and closing the menu returns whatever is still in the input slot.
 */
package net.dorverio.auraserverqol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.ShulkerBox;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.geysermc.floodgate.api.FloodgateApi;

/**
 * Listens for the grindstone click, for clicks and drags inside the menu and for the menu closing;
 * menus are recognised by their AuraSalvageHolder.
 */
public class SalvageListener implements Listener {

    /**
     * Supplies the config read by reloadSettings and the scheduler owner for the one-tick delayed
     * tasks.
     */
    private final AuraServerQoL plugin;

    /**
     * Materials that are always refused, whatever the blacklist config says, in both the preview
     * and the confirm step.
     */
    private static final Set<Material> EXPLOIT_BLOCKED_MATERIALS = Set.of(
            Material.HONEY_BLOCK,
            Material.HONEY_BOTTLE,
            Material.CAKE,
            Material.MUSHROOM_STEW,
            Material.RABBIT_STEW,
            Material.BEETROOT_SOUP,
            Material.SUSPICIOUS_STEW
    );

    // --- Configurable Settings ---
    private boolean enabled;
    /**
     * Only read when the input is a potion type or a tipped arrow; false by default.
     */
    private boolean allowPotionSalvage;
    /**
     * Filled only by reloadSettings, which clears it first, so a reload replaces the old entries
     * instead of adding to them.
     */
    private final Set<Material> blacklistedMaterials = new HashSet<>();

    // --- Slots with fixed GUI layout ---
    private static final int INPUT_SLOT = 11;
    /**
     * Both this slot and INPUT_SLOT are in the second row; the click handler leaves them open to
     * normal clicks, and the confirm slot also triggers processSalvage.
     */
    private static final int CONFIRM_SLOT = 15;

    /**
     * Rows five and six minus their edge columns, 14 slots in all, which caps how many ingredient
     * stacks a preview may show.
     */
    private static final int[] OUTPUT_SLOTS = {
            37, 38, 39, 40, 41, 42, 43,
            46, 47, 48, 49, 50, 51, 52
    };

    /**
     * Settings are loaded right away, so the handlers can run before any later reload.
     */
    public SalvageListener(AuraServerQoL plugin) {
        this.plugin = plugin;
        reloadSettings();
    }

    /**
     * Reads the kill switch (default true), the potion toggle (default false) and the blacklist
     * names from the AuraSalvageItems section.
     */
    public void reloadSettings() {
        FileConfiguration config = plugin.getConfig();
        this.enabled = config.getBoolean("AuraSalvageItems.enabled", true);
        this.allowPotionSalvage = config.getBoolean("AuraSalvageItems.allow-potion-salvage", false);

        this.blacklistedMaterials.clear();
        List<String> rawBlacklist = config.getStringList("AuraSalvageItems.blacklisted-items");
        for (String name : rawBlacklist) {
            // Names are upper-cased before matching, so "oak_log" and "OAK_LOG" work the same; a
            // name with no matching material is skipped without any warning.
            Material mat = Material.matchMaterial(name.toUpperCase());
            if (mat != null) this.blacklistedMaterials.add(mat);
        }
    }

    /**
     * Used only to decide whether to force a client resync after the menu has been changed by
     * hand.
     */
    private boolean isBedrockPlayer(Player player) {
        try {
            // Checking that the floodgate plugin is enabled comes before any FloodgateApi call,
            // and any error thrown on the way counts as a Java player.
            if (!Bukkit.getPluginManager().isPluginEnabled("floodgate")) {
                return false;
            }
            return FloodgateApi.getInstance().isFloodgatePlayer(player.getUniqueId());
        } catch (Throwable e) {
            return false;
        }
    }

    @EventHandler
    public void onGrindstoneInteract(PlayerInteractEvent event) {
        // Check config killswitch
        if (!enabled) return;

        // Only a right-click on a grindstone block while sneaking opens the menu; a normal
        // right-click still opens the vanilla grindstone.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Block block = event.getClickedBlock();
        if (block == null || block.getType() != Material.GRINDSTONE) return;

        Player player = event.getPlayer();

        // Only trigger if Sneaking
        if (!player.isSneaking()) return;

        // Cancelling stops the vanilla grindstone screen from opening as well.
        event.setCancelled(true);
        openSalvageGUI(player);
    }

    /**
     * Builds a fresh menu each time, so every player has a separate input slot.
     */
    private void openSalvageGUI(Player player) {
        AuraSalvageHolder holder = new AuraSalvageHolder();
        Inventory inv = Bukkit.createInventory(holder, 54, Component.text("Aura Item Salvage Station", NamedTextColor.DARK_GRAY));
        // The holder must point back at this inventory before it is opened, because the click and
        // close handlers find the menu only through the holder.
        holder.setInventory(inv);

        ItemStack border = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta borderMeta = border.getItemMeta();
        // An empty display name means hovering a filler pane shows no item name.
        if (borderMeta != null) { borderMeta.displayName(Component.empty()); border.setItemMeta(borderMeta); }

        ItemStack separator = new ItemStack(Material.YELLOW_STAINED_GLASS_PANE);
        ItemMeta sepMeta = separator.getItemMeta();
        if (sepMeta != null) { sepMeta.displayName(Component.empty()); separator.setItemMeta(sepMeta); }

        // Slots 18 to 26 are the whole third row and form the yellow separator; the input, confirm
        // and output slots are left empty and every other slot gets a black pane.
        for (int i = 0; i < 54; i++) {
            if (i >= 18 && i <= 26) {
                inv.setItem(i, separator);
            } else if (i == INPUT_SLOT || i == CONFIRM_SLOT || isOutputSlot(i)) {
                continue;
            } else {
                inv.setItem(i, border);
            }
        }
        // The confirm slot starts as the red instruction pane until the preview replaces it.
        inv.setItem(CONFIRM_SLOT, createInstructionButton());
        player.openInventory(inv);
    }

    /**
     * Linear scan of the 14 output slots.
     */
    private boolean isOutputSlot(int slot) {
        for (int outSlot : OUTPUT_SLOTS) {
            if (outSlot == slot) return true;
        }
        return false;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Ignores every view that is not a salvage menu.
        if (!(event.getInventory().getHolder() instanceof AuraSalvageHolder)) return;
        if (!(event.getWhoClicked() instanceof Player player)) return;

        Inventory topInv = event.getView().getTopInventory();
        Inventory clickedInv = event.getClickedInventory();

        // Clicks outside any inventory, such as outside the window, are ignored.
        if (clickedInv == null) return;
        int rawSlot = event.getRawSlot();

        // --- SMART SHIFT-CLICK LOGIC ---
        if (event.isShiftClick() && clickedInv.equals(player.getInventory())) {
            event.setCancelled(true);
            ItemStack movingItem = event.getCurrentItem();

            if (movingItem == null || movingItem.getType() == Material.AIR) return;

            ItemStack currentInput = topInv.getItem(INPUT_SLOT);

            // Empty input: the whole stack moves across and the player's slot is cleared.
            if (currentInput == null || currentInput.getType() == Material.AIR) {
                topInv.setItem(INPUT_SLOT, movingItem.clone());
                event.setCurrentItem(null);
            }
            else if (currentInput.isSimilar(movingItem)) {
                int maxStack = currentInput.getMaxStackSize();
                int currentAmount = currentInput.getAmount();
                int spaceLeft = maxStack - currentAmount;

                if (spaceLeft > 0) {
                    int moveAmount = Math.min(movingItem.getAmount(), spaceLeft);
                    currentInput.setAmount(currentAmount + moveAmount);

                    if (movingItem.getAmount() == moveAmount) {
                        event.setCurrentItem(null);
                    } else {
                        movingItem.setAmount(movingItem.getAmount() - moveAmount);
                        event.setCurrentItem(movingItem);
                    }
                    topInv.setItem(INPUT_SLOT, currentInput);
                }
            }
            else {
                ItemStack oldInput = currentInput.clone();
                topInv.setItem(INPUT_SLOT, movingItem.clone());
                event.setCurrentItem(oldInput);
            }

            if (isBedrockPlayer(player)) player.updateInventory();
            // The preview is rebuilt right away, because this path changed the slots directly
            // instead of letting the event do it.
            updateSalvagePreview(topInv);
            return;
        }

        // A double-click would also collect the preview copies that match the cursor out of the
        // output slots, so such a collect is cancelled wherever it is clicked.
        if (event.getAction() == InventoryAction.COLLECT_TO_CURSOR) {
            for (int slot : OUTPUT_SLOTS) if (event.getCursor().isSimilar(topInv.getItem(slot))) event.setCancelled(true);
        }

        // Raw slots 54 and up belong to the player's own inventory below the 54-slot menu; normal
        // clicks there go ahead, and Bedrock clients are resynced one tick later, after the click
        // has been applied.
        if (rawSlot >= 54) {
            if (isBedrockPlayer(player)) Bukkit.getScheduler().runTaskLater(plugin, player::updateInventory, 1L);
            return;
        }

        // All menu slots except input and confirm are cancelled, so filler, separator and preview
        // items cannot be taken.
        if (rawSlot == INPUT_SLOT || rawSlot == CONFIRM_SLOT) {
            // Allowed
        } else {
            event.setCancelled(true);
        }

        // Output slots only show the preview, so they are also left without any further action.
        if (isOutputSlot(rawSlot)) {
            event.setCancelled(true);
            return;
        }

        // The confirm click is cancelled so the pane stays in place, and then the salvage runs.
        if (rawSlot == CONFIRM_SLOT) {
            event.setCancelled(true);
            processSalvage(player, topInv);
            if (isBedrockPlayer(player)) player.updateInventory();
            return;
        }

        // The click has not been applied yet while this event runs, so the preview is rebuilt one
        // tick later, when the input slot holds its new contents.
        if (rawSlot == INPUT_SLOT) {
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                updateSalvagePreview(topInv);
                if (isBedrockPlayer(player)) player.updateInventory();
            }, 1L);
        }
    }

    /**
     * Drags are cancelled when they reach an output slot, which only shows the preview.
     */
    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getInventory().getHolder() instanceof AuraSalvageHolder)) return;
        for (int slot : event.getRawSlots()) if (isOutputSlot(slot)) event.setCancelled(true);
    }

    /**
     * Rebuilds the preview from whatever is in the input slot. The output slots are cleared first
     * so an earlier preview never stays behind. The checks run in a fixed order and the first
     * failure sets the red pane's message, so a damaged blacklisted item reports the blacklist.
     */
    private void updateSalvagePreview(Inventory inv) {
        ItemStack input = inv.getItem(INPUT_SLOT);
        for (int slot : OUTPUT_SLOTS) inv.setItem(slot, null);

        if (input == null || input.getType() == Material.AIR) {
            inv.setItem(CONFIRM_SLOT, createInstructionButton());
            return;
        }

        // --- CHECK EXPLOIT BLOCKS ---
        if (EXPLOIT_BLOCKED_MATERIALS.contains(input.getType())) {
            inv.setItem(CONFIRM_SLOT, createSimpleButton(Material.RED_STAINED_GLASS_PANE, NamedTextColor.RED, "This item is not allowed to be salvaged!"));
            return;
        }

        if (blacklistedMaterials.contains(input.getType())) {
            inv.setItem(CONFIRM_SLOT, createSimpleButton(Material.RED_STAINED_GLASS_PANE, NamedTextColor.RED, "This item is not allowed to be salvaged!"));
            return;
        }

        // Check Damage
        if (input.getItemMeta() instanceof Damageable damageable && damageable.hasDamage()) {
            inv.setItem(CONFIRM_SLOT, createSimpleButton(Material.RED_STAINED_GLASS_PANE, NamedTextColor.RED, "Damaged items cannot be salvaged!"));
            return;
        }

        // Check Containers
        if (isContainerWithItems(input)) {
            inv.setItem(CONFIRM_SLOT, createSimpleButton(Material.RED_STAINED_GLASS_PANE, NamedTextColor.RED, "Cannot salvage containers with items inside!"));
            return;
        }

        // CHECK: Brewed items
        if (!allowPotionSalvage && isBrewedItem(input.getType())) {
            inv.setItem(CONFIRM_SLOT, createSimpleButton(Material.RED_STAINED_GLASS_PANE, NamedTextColor.RED, "Potions/Brewed items cannot be salvaged!"));
            return;
        }

        // Hardcoded Safety Checks
        String typeName = input.getType().name();
        // Matches on substrings of the material name, so every colour of wool, carpet, glazed
        // terracotta and concrete is turned away, along with any other material whose name
        // contains these words.
        if (typeName.contains("WOOL") || typeName.contains("CARPET") || typeName.contains("GLAZED_TERRACOTTA") || typeName.contains("CONCRETE")) {
            inv.setItem(CONFIRM_SLOT, createSimpleButton(Material.RED_STAINED_GLASS_PANE, NamedTextColor.RED, "This material cannot be safely salvaged!"));
            return;
        }

        List<Recipe> recipes = Bukkit.getRecipesFor(input);
        // Needs at least one shaped or shapeless recipe that the dye, unpacking and storage-block
        // filters don't remove.
        if (recipes.isEmpty() || !hasValidSalvageRecipe(recipes)) {
            inv.setItem(CONFIRM_SLOT, createSimpleButton(Material.RED_STAINED_GLASS_PANE, NamedTextColor.RED, "This item has no salvage recipe!"));
            return;
        }

        // --- DYNAMIC CALCULATION ---
        List<ItemStack> ingredients = calculateIngredients(input);

        // An empty list means every ingredient rounded down to zero. For example, one item from a
        // recipe that yields 2 gives 1*1/2 = 0 for each slot.
        if (ingredients.isEmpty()) {
            inv.setItem(CONFIRM_SLOT, createSimpleButton(Material.RED_STAINED_GLASS_PANE, NamedTextColor.RED, "Stack size too small for full recipe. Add more items."));
            return;
        }

        // Each ingredient stack needs its own output slot, so more than 14 stacks cannot be shown.
        if (ingredients.size() > OUTPUT_SLOTS.length) {
            inv.setItem(CONFIRM_SLOT, createSimpleButton(Material.RED_STAINED_GLASS_PANE, NamedTextColor.RED, "Output exceeds available slots! Reduce stack size."));
            return;
        }


        for (int i = 0; i < ingredients.size(); i++) {
            inv.setItem(OUTPUT_SLOTS[i], ingredients.get(i));
        }
        inv.setItem(CONFIRM_SLOT, createSimpleButton(Material.GREEN_STAINED_GLASS_PANE, NamedTextColor.GREEN, "Click to Confirm Salvage"));
    }

    /**
     * Uses the same filters in the same order as the recipe choice in calculateIngredients and
     * processSalvage; the preview reports "no salvage recipe" only when all three would find
     * nothing.
     */
    private boolean hasValidSalvageRecipe(List<Recipe> recipes) {
        for (Recipe r : recipes) {
            if (isColoringOrDyeRecipe(r)) continue;
            if (isUnpackingRecipe(r)) continue;
            if (r instanceof ShapedRecipe shaped && isStorageBlockRecipe(shaped)) continue;
            if (r instanceof ShapedRecipe || r instanceof ShapelessRecipe) return true;
        }
        return false;
    }

    /**
     * Shulker boxes are checked through their stored block state and bundles through their item
     * list; any other item counts as empty.
     */
    private boolean isContainerWithItems(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        if (meta instanceof BlockStateMeta blockStateMeta) {
            if (blockStateMeta.getBlockState() instanceof ShulkerBox shulkerBox) {
                return !shulkerBox.getInventory().isEmpty();
            }
        }
        if (meta instanceof BundleMeta bundleMeta) {
            return !bundleMeta.getItems().isEmpty();
        }
        return false;
    }

    /**
     * Only these four materials count as brewed and depend on allowPotionSalvage.
     */
    private boolean isBrewedItem(Material material) {
        return material == Material.POTION || material == Material.SPLASH_POTION || material == Material.LINGERING_POTION || material == Material.TIPPED_ARROW;
    }

    /**
     * Picks the first recipe for the target that passes the filters and maps each grid slot to one
     * ingredient item. Every slot's amount is scaled by stack size over recipe yield and rounded
     * down on its own, then the totals per material are split into stacks. For example, a shaped
     * recipe with three slots of one material that yields 1, given a stack of 5, gives 5 per slot,
     * so 15 of that material.
     */
    private List<ItemStack> calculateIngredients(ItemStack target) {
        List<ItemStack> results = new ArrayList<>();
        List<Recipe> recipes = Bukkit.getRecipesFor(target);
        if (recipes.isEmpty()) return results;

        Recipe selected = null;

        for (Recipe r : recipes) {
            if (isColoringOrDyeRecipe(r)) continue;
            if (isUnpackingRecipe(r)) continue;
            if (r instanceof ShapedRecipe shaped) {
                if (isStorageBlockRecipe(shaped)) continue;
                selected = shaped;
                break;
            }
            if (r instanceof ShapelessRecipe) {
                selected = r;
                break;
            }
        }

        if (selected == null) return results;

        List<ItemStack> rawIngredients = new ArrayList<>();
        if (selected instanceof ShapedRecipe shaped) {
            // Each grid slot gives one ingredient entry, so a material used in several slots is
            // counted once per slot and the copies are added up further down.
            for (String row : shaped.getShape()) {
                for (char slot : row.toCharArray()) addChoiceIngredients(shaped.getChoiceMap().get(slot), rawIngredients);
            }
        } else {
            ShapelessRecipe shapeless = (ShapelessRecipe) selected;
            for (RecipeChoice choice : shapeless.getChoiceList()) {
                addChoiceIngredients(choice, rawIngredients);
            }
        }

        int inputStackSize = target.getAmount();
        int recipeYield = selected.getResult().getAmount();
        Map<Material, Integer> consolidated = new HashMap<>();

        for (ItemStack ing : rawIngredients) {

            int baseIngredientAmount = ing.getAmount();
            // Division is per slot and rounds down, so with 6 inputs and a yield of 4 a one-item
            // slot gives 6/4 = 1.
            int totalCalculatedAmount = (inputStackSize * baseIngredientAmount) / recipeYield;

            if (totalCalculatedAmount > 0) {
                consolidated.put(ing.getType(), consolidated.getOrDefault(ing.getType(), 0) + totalCalculatedAmount);
            }
        }

        // Split each total into stacks no larger than the material's max stack size
        for (Map.Entry<Material, Integer> entry : consolidated.entrySet()) {
            Material mat = entry.getKey();
            int totalCount = entry.getValue();
            // Stacks are split by the ingredient's own max size: 100 sticks become 64 and 36,
            // which use two output slots.
            int maxStack = mat.getMaxStackSize();
            while (totalCount > 0) {
                int batch = Math.min(totalCount, maxStack);
                results.add(new ItemStack(mat, batch));
                totalCount -= batch;
            }
        }
        return results;
    }

    /**
     * Flags a shaped recipe that makes an ingot, gem or shard from an ingredient whose name
     * contains _BLOCK, so a storage block is not offered as the salvage of its own item.
     */
    private boolean isStorageBlockRecipe(ShapedRecipe recipe) {
        ItemStack result = recipe.getResult();
        String resName = result.getType().name();
        if (resName.contains("_INGOT") || resName.contains("_GEM") || resName.contains("_SHARD")) {
            for (RecipeChoice choice : recipe.getChoiceMap().values()) {
                if (choice instanceof RecipeChoice.MaterialChoice matChoice) {
                    for (Material m : matChoice.getChoices()) {
                        if (m.name().contains("_BLOCK")) return true;
                    }
                }
            }
        }
        return false;
    }

    // A recipe yielding more items than it has input slots is treated as unpacking (slabs excepted)
    private boolean isUnpackingRecipe(Recipe recipe) {
        String resName = recipe.getResult().getType().name();
        if (resName.contains("_SLAB")) return false;
        int inputCount = 0;
        if (recipe instanceof ShapedRecipe shaped) inputCount = String.join("", shaped.getShape()).replace(" ", "").length();
        else if (recipe instanceof ShapelessRecipe shapeless) inputCount = shapeless.getChoiceList().size();
        int outputAmount = recipe.getResult().getAmount();
        return outputAmount > inputCount;
    }

    /**
     * Treats terracotta made from terracotta and stained glass made from glass as recolouring, so
     * dyeing recipes are not used to split items back into dye.
     */
    private boolean isColoringOrDyeRecipe(Recipe recipe) {
        String resName = recipe.getResult().getType().name();
        String inputName = getInputMaterialName(recipe);
        if (resName.contains("TERRACOTTA") && inputName.contains("TERRACOTTA")) return true;
        return resName.contains("STAINED_GLASS") && inputName.contains("GLASS");
    }

    /**
     * Returns the name of the first option in the first material choice, and an empty string when
     * there is none.
     */
    private String getInputMaterialName(Recipe recipe) {
        if (recipe instanceof ShapedRecipe shaped) {
            for (RecipeChoice choice : shaped.getChoiceMap().values()) {
                if (choice instanceof RecipeChoice.MaterialChoice mc) {
                    if (!mc.getChoices().isEmpty()) return mc.getChoices().getFirst().name();
                }
            }
        } else if (recipe instanceof ShapelessRecipe shapeless) {
            for (RecipeChoice choice : shapeless.getChoiceList()) {
                if (choice instanceof RecipeChoice.MaterialChoice mc) {
                    if (!mc.getChoices().isEmpty()) return mc.getChoices().getFirst().name();
                }
            }
        }
        return "";
    }

    /**
     * Only the first allowed option of each slot is used, so a slot that accepts any plank gives
     * back whichever plank is listed first. Material choices give one item, and exact choices give
     * a copy of the stored stack with its own amount and meta.
     */
    private void addChoiceIngredients(RecipeChoice choice, List<ItemStack> rawIngredients) {
        if (choice instanceof RecipeChoice.MaterialChoice matChoice) {
            if (!matChoice.getChoices().isEmpty()) rawIngredients.add(new ItemStack(matChoice.getChoices().getFirst()));
        } else if (choice instanceof RecipeChoice.ExactChoice exactChoice) {
            if (!exactChoice.getChoices().isEmpty()) rawIngredients.add(exactChoice.getChoices().getFirst().clone());
        }
    }


    /**
     * Runs all the preview checks again against the live input slot instead of trusting the
     * preview panes, because the slot may have changed since the preview was drawn.
     */
    private void processSalvage(Player player, Inventory inv) {
        ItemStack input = inv.getItem(INPUT_SLOT);
        if (input == null || input.getType() == Material.AIR) return;

        // Exploit block check
        if (EXPLOIT_BLOCKED_MATERIALS.contains(input.getType())) return;

        if (blacklistedMaterials.contains(input.getType())) return;

        if (input.getItemMeta() instanceof Damageable damageable && damageable.hasDamage()) return;

        if (isContainerWithItems(input)) return;
        if (!allowPotionSalvage && isBrewedItem(input.getType())) return;
        String typeName = input.getType().name();
        if (typeName.contains("WOOL") || typeName.contains("CARPET") || typeName.contains("GLAZED_TERRACOTTA") || typeName.contains("CONCRETE")) return;

        List<ItemStack> ingredients = calculateIngredients(input);
        if (ingredients.isEmpty() || ingredients.size() > OUTPUT_SLOTS.length) return;

        List<Recipe> recipes = Bukkit.getRecipesFor(input);
        Recipe recipe = null;
        for (Recipe r : recipes) {
            if (isColoringOrDyeRecipe(r) || isUnpackingRecipe(r)) continue;
            if (r instanceof ShapedRecipe shaped && isStorageBlockRecipe(shaped)) continue;
            if (r instanceof ShapedRecipe || r instanceof ShapelessRecipe) { recipe = r; break; }
        }

        if (recipe == null) return;
        int yield = recipe.getResult().getAmount();
        int inputAmount = input.getAmount();
        // Only whole multiples of the recipe yield are consumed
        int consumedAmount = (inputAmount / yield) * yield;

        if (consumedAmount <= 0) return;

        if (inputAmount > consumedAmount) {
            input.setAmount(inputAmount - consumedAmount);
            inv.setItem(INPUT_SLOT, input);
        } else {
            inv.setItem(INPUT_SLOT, null);
        }

        // The preview and confirm pane are reset here because removing the input does not trigger
        // updateSalvagePreview.
        for (int slot : OUTPUT_SLOTS) inv.setItem(slot, null);
        inv.setItem(CONFIRM_SLOT, createInstructionButton());

        for (ItemStack item : ingredients) {
            // Ingredients that do not fit in the player's inventory are dropped at the player's
            // feet instead of being lost.
            HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(item);
            for (ItemStack drop : leftover.values()) player.getWorld().dropItemNaturally(player.getLocation(), drop);
        }
        player.sendMessage(Component.text("Successfully salvaged item!", NamedTextColor.GREEN));
    }

    /**
     * Gives back any leftover input when the menu closes; output slots only hold preview copies,
     * so nothing there is returned.
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getInventory().getHolder() instanceof AuraSalvageHolder)) return;
        if (!(event.getPlayer() instanceof Player player)) return;

        ItemStack input = event.getInventory().getItem(INPUT_SLOT);
        if (input != null && input.getType() != Material.AIR) {
            HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(input);
            for (ItemStack drop : leftover.values()) player.getWorld().dropItemNaturally(player.getLocation(), drop);
        }
    }

    /**
     * Builds the coloured status pane used for every red error and the green confirm state.
     */
    private ItemStack createSimpleButton(Material material, NamedTextColor color, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) { meta.displayName(Component.text(name, color)); item.setItemMeta(meta); }
        return item;
    }

    private ItemStack createInstructionButton() {
        ItemStack item = new ItemStack(Material.RED_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // Italic is turned off because custom item names and lore are shown in italics by
            // default.
            meta.displayName(Component.text("Place an item to salvage", NamedTextColor.RED).decoration(TextDecoration.ITALIC, false));
            List<Component> lore = List.of(
                    Component.text("Place item in the salvage slot on the left.", NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false),
                    Component.text("When this button turns green, press it", NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false),
                    Component.text("to obtain the salvage materials.", NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false)
            );
            meta.lore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }
}
