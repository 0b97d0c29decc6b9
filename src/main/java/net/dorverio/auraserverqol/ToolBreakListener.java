/*
 * Puts a replacement tool into the hand slot when a player's tool breaks, unless the player has
 * switched the feature off. The break handler works out the tool category from the material name,
 * then one tick later searches the player's main inventory, preferring the exact same material and
 * then the best tier of the category, moves the item into the slot that held the broken tool and
 * tells the player with a sound and an action-bar message. Settings are read by reloadSettings and
 * held in plain fields.
 */
package net.dorverio.auraserverqol;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class ToolBreakListener implements Listener {

    private final AuraServerQoL plugin;
    private final UserDataManager userDataManager;

    private boolean enabled;
    /**
     * When true, an identical material is chosen before any tier ranking, so an iron pickaxe is
     * replaced with another iron pickaxe even if a diamond one is carried.
     */
    private boolean prioritizeSame;

    public ToolBreakListener(AuraServerQoL plugin, UserDataManager userDataManager) {
        this.plugin = plugin;
        this.userDataManager = userDataManager;
        reloadSettings();
    }

    public void reloadSettings() {
        this.enabled = plugin.getConfig().getBoolean("AuraToolBreakReplacement.enabled", true);
        this.prioritizeSame = plugin.getConfig().getBoolean("AuraToolBreakReplacement.prioritize-same-tool-type", true);
    }

    @EventHandler
    public void onItemBreak(PlayerItemBreakEvent event) {
        if (!enabled) return;

        Player player = event.getPlayer();
        if (!userDataManager.isToolReplacementEnabled(player)) return;

        ItemStack brokenItem = event.getBrokenItem();
        Material brokenType = brokenItem.getType();
        
        // Check if it's a tool we support
        String toolCategory = getToolCategory(brokenType);
        // Items outside the five categories, such as shears or armour, end here and are never
        // replaced.
        if (toolCategory == null) return;

        // Replace the tool on the next tick, into the slot that held the broken one
        PlayerInventory inv = player.getInventory();
        // The slot and inventory are captured now, so the replacement goes to the slot that broke
        // even if the player scrolls before the task runs. The broken stack is still in its hand
        // while the event runs, so a tool that broke in the off hand only goes to slot 40.
        int heldSlot = !inv.getItemInMainHand().equals(brokenItem) && inv.getItemInOffHand().equals(brokenItem) ? 40 : inv.getHeldItemSlot();

        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            int replacementSlot = findBestReplacementSlot(inv, brokenType, toolCategory);
            
            if (replacementSlot != -1) {
                ItemStack replacementItem = inv.getItem(replacementSlot);
                if (replacementItem == null) return;
                
                // Move the replacement to the active hand slot
                inv.setItem(heldSlot, replacementItem.clone());
                // The item is cloned into the hand slot and the source slot is emptied, moving
                // rather than duplicating it.
                inv.setItem(replacementSlot, null);
                
                // Notify the player with a subtle chime and an ActionBar message
                player.playSound(player.getLocation(), Sound.ENTITY_ITEM_PICKUP, 0.6f, 1.2f);
                
                // A custom display name is used when the item has one; otherwise the material name
                // is formatted, e.g. DIAMOND_AXE becomes Diamond Axe.
                Component itemName = replacementItem.hasItemMeta() && replacementItem.getItemMeta().hasDisplayName()
                        ? replacementItem.getItemMeta().displayName()
                        : Component.text(formatMaterialName(replacementItem.getType()));
                        
                Component actionbarMsg = Component.text("Auto-replaced with ", NamedTextColor.GREEN)
                        .append(itemName != null ? itemName : Component.text(formatMaterialName(replacementItem.getType()), NamedTextColor.WHITE))
                        .append(Component.text("!", NamedTextColor.GREEN));
                
                player.sendActionBar(actionbarMsg);
            }
        }, 1L);
    }

    /**
     * Categories come only from the material name's suffix, e.g. DIAMOND_SHOVEL gives SHOVEL;
     * pickaxes are caught by the first test before the AXE one.
     */
    private String getToolCategory(Material mat) {
        String name = mat.name();
        if (name.endsWith("_PICKAXE")) return "PICKAXE";
        if (name.endsWith("_AXE") && !name.endsWith("_PICKAXE")) return "AXE"; // specifically differentiate pickaxe
        if (name.endsWith("_SHOVEL")) return "SHOVEL";
        if (name.endsWith("_HOE")) return "HOE";
        if (name.endsWith("_SWORD")) return "SWORD";
        return null;
    }

    /**
     * Slots 0 to 35 cover the hotbar and main storage, scanned lowest first, so the first match
     * wins. For a broken IRON_PICKAXE with prioritizeSame off, a stone pickaxe in slot 20 and a
     * diamond one in slot 30, slot 30 is chosen because tier order beats slot order. Returns -1
     * when nothing matches.
     */
    private int findBestReplacementSlot(PlayerInventory inv, Material brokenType, String category) {
        // 1. Check for the exact same tool type first
        if (prioritizeSame) {
            for (int i = 0; i < 36; i++) {
                ItemStack item = inv.getItem(i);
                if (item != null && item.getType() == brokenType) {
                    return i;
                }
            }
        }

        // 2. Fallback to tier priority in that specific category
        List<Material> tierList = getTierList(category);
        for (Material tierMaterial : tierList) {
            for (int i = 0; i < 36; i++) {
                ItemStack item = inv.getItem(i);
                if (item != null && item.getType() == tierMaterial) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Each list runs from best to worst, with golden ranked between stone and wooden; an unknown
     * category yields an empty list, so the tier search finds nothing.
     */
    private List<Material> getTierList(String category) {
        return switch (category) {
            case "PICKAXE" -> List.of(
                    Material.NETHERITE_PICKAXE,
                    Material.DIAMOND_PICKAXE,
                    Material.IRON_PICKAXE,
                    Material.STONE_PICKAXE,
                    Material.GOLDEN_PICKAXE,
                    Material.WOODEN_PICKAXE
            );
            case "AXE" -> List.of(
                    Material.NETHERITE_AXE,
                    Material.DIAMOND_AXE,
                    Material.IRON_AXE,
                    Material.STONE_AXE,
                    Material.GOLDEN_AXE,
                    Material.WOODEN_AXE
            );
            case "SHOVEL" -> List.of(
                    Material.NETHERITE_SHOVEL,
                    Material.DIAMOND_SHOVEL,
                    Material.IRON_SHOVEL,
                    Material.STONE_SHOVEL,
                    Material.GOLDEN_SHOVEL,
                    Material.WOODEN_SHOVEL
            );
            case "HOE" -> List.of(
                    Material.NETHERITE_HOE,
                    Material.DIAMOND_HOE,
                    Material.IRON_HOE,
                    Material.STONE_HOE,
                    Material.GOLDEN_HOE,
                    Material.WOODEN_HOE
            );
            case "SWORD" -> List.of(
                    Material.NETHERITE_SWORD,
                    Material.DIAMOND_SWORD,
                    Material.IRON_SWORD,
                    Material.STONE_SWORD,
                    Material.GOLDEN_SWORD,
                    Material.WOODEN_SWORD
            );
            default -> List.of();
        };
    }

    /**
     * Lowercases, splits on underscores and capitalises each word.
     */
    private String formatMaterialName(Material mat) {
        String[] words = mat.name().toLowerCase().split("_");
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1)).append(" ");
        }
        return sb.toString().trim();
    }
}
