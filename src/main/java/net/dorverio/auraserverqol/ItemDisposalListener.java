/*
 * Right-clicking a lava bucket in any inventory opens a trash window with a red glass frame. The
 * click is cancelled, and the window opens one tick later as a six-row inventory. The window is
 * never stored or read back, so anything left in its open middle slots is lost when it closes.
 * Only the item held on the cursor is handed back, on the right-click and on close. A custom
 * holder type lets both the click and close handlers recognise these windows. Bedrock players
 * connected through Floodgate get an inventory resync after each click in the window.
 */
package net.dorverio.auraserverqol;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.geysermc.floodgate.api.FloodgateApi;

public class ItemDisposalListener implements Listener {

    private final AuraServerQoL plugin;
    /**
     * Six rows of nine slots. After the frame is drawn, 4 rows × 7 columns = 28 slots stay free
     * for items.
     */
    private static final int GUI_SIZE = 54;

    /**
     * Read from AuraItemDisposal.enabled and defaults to true. When it is false, onInventoryClick
     * ignores every click, but onInventoryClose still runs.
     */
    private boolean enabled;

    public ItemDisposalListener(AuraServerQoL plugin) {
        this.plugin = plugin;
        reloadSettings();
    }

    public void reloadSettings() {
        this.enabled = plugin.getConfig().getBoolean("AuraItemDisposal.enabled", true);
    }

    /**
     * Checks that the floodgate plugin is enabled before touching its API. It catches Throwable so
     * that a server without Floodgate classes returns false instead of failing the event.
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
    public void onInventoryClick(InventoryClickEvent event) {
        if (!enabled) return;

        // Only a plain right-click opens the window; shift, middle and left clicks on the bucket
        // behave normally.
        if (event.getClick() == ClickType.RIGHT) {
            ItemStack clickedItem = event.getCurrentItem();
            if (clickedItem != null && clickedItem.getType() == Material.LAVA_BUCKET
                    && event.getWhoClicked() instanceof Player player) {
                event.setCancelled(true);
                // An item held on the cursor is handed back, as on close, before the cursor is
                // cleared.
                ItemStack cursorItem = player.getItemOnCursor();
                if (cursorItem.getType() != Material.AIR) {
                    for (ItemStack drop : player.getInventory().addItem(cursorItem.clone()).values()) player.getWorld().dropItemNaturally(player.getLocation(), drop);
                }
                player.setItemOnCursor(null);

                // The window opens on the next tick rather than inside the click event, because
                // Bukkit does not support opening a new inventory while this click is still being
                // processed.
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    openDisposalGUI(player);
                }, 1L);
            }
        }

        // Runs for every click while a disposal window is the top inventory, including clicks in
        // the player's own slots. Any click on a red pane is cancelled, so the frame cannot be
        // taken out.
        if (event.getInventory().getHolder() instanceof AuraDisposalHolder) {
            ItemStack currentItem = event.getCurrentItem();

            if (currentItem != null && currentItem.getType() == Material.RED_STAINED_GLASS_PANE) {
                event.setCancelled(true);
            }

            // Bedrock clients need a resync to show the real inventory state
            if (event.getWhoClicked() instanceof Player player) {
                if (isBedrockPlayer(player)) {
                    Bukkit.getScheduler().runTaskLater(plugin, player::updateInventory, 1L);
                }
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Each call builds a new inventory that nothing else references, so its contents exist only
     * until it is closed.
     */
    void openDisposalGUI(Player player) {
        Component title = Component.text("Item Disposal", NamedTextColor.DARK_RED, TextDecoration.BOLD);
        Inventory gui = Bukkit.createInventory(new AuraDisposalHolder(), GUI_SIZE, title);

        ItemStack borderPane = new ItemStack(Material.RED_STAINED_GLASS_PANE);
        ItemMeta meta = borderPane.getItemMeta();
        if (meta != null) {
            meta.displayName(Component.text("PERMANENT ITEM DESTRUCTION", NamedTextColor.RED, TextDecoration.BOLD));
            meta.lore(List.of(
                    Component.text("Items left inside when closed", NamedTextColor.GRAY),
                    Component.text("will be destroyed permanently!", NamedTextColor.GRAY)
            ));
            borderPane.setItemMeta(meta);
        }

        // Fills the top row (slots 0-8) and the bottom row (45-53).
        for (int i = 0; i < 9; i++) {
            gui.setItem(i, borderPane);
            gui.setItem(45 + i, borderPane);
        }

        // These are the first and last slots of rows 1-4; for example, 9 and 17 start and end the
        // second row.
        int[] sideSlots = {9, 17, 18, 26, 27, 35, 36, 44};
        for (int slot : sideSlots) {
            gui.setItem(slot, borderPane);
        }

        player.openInventory(gui);
        player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 0.5f, 1.0f);
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getInventory().getHolder() instanceof AuraDisposalHolder)) return;

        if (event.getPlayer() instanceof Player player) {
            // The cursor item goes back into the player's inventory, or drops at the player's feet
            // when it is full, instead of being destroyed with the slot contents. A clone is added
            // because the cursor is cleared right after.
            ItemStack cursorItem = player.getItemOnCursor();
            if (cursorItem.getType() != Material.AIR) {
                for (ItemStack drop : player.getInventory().addItem(cursorItem.clone()).values()) player.getWorld().dropItemNaturally(player.getLocation(), drop);
                player.setItemOnCursor(new ItemStack(Material.AIR));
            }

            player.playSound(player.getLocation(), Sound.BLOCK_FIRE_EXTINGUISH, 0.5f, 1.2f);
        }
    }
}
