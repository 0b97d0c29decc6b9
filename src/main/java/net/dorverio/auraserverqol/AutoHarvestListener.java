/*
 * Right-click replanting (guide page 9). Right-clicking a fully grown wheat, carrot, potato,
 * beetroot or nether wart crop while the main hand holds its seed cancels the click, drops the
 * crop's drops at the block, sets the crop back to age 0 and takes one seed from the hand. Any
 * other click is left alone. The enabled flag is read by reloadSettings.
 */
package net.dorverio.auraserverqol;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class AutoHarvestListener implements Listener {

    /**
     * Each crop block and the item that plants it.
     */
    private static final Map<Material, Material> SEEDS = Map.of(
            Material.WHEAT, Material.WHEAT_SEEDS,
            Material.CARROTS, Material.CARROT,
            Material.POTATOES, Material.POTATO,
            Material.BEETROOTS, Material.BEETROOT_SEEDS,
            Material.NETHER_WART, Material.NETHER_WART
    );

    private final AuraServerQoL plugin;
    private boolean enabled;

    public AutoHarvestListener(AuraServerQoL plugin) {
        this.plugin = plugin;
        reloadSettings();
    }

    public void reloadSettings() {
        this.enabled = plugin.getConfig().getBoolean("AuraAutoHarvest.enabled", true);
    }

    /**
     * ignoreCancelled leaves clicks that a protection plug-in already refused alone.
     */
    @EventHandler(ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        if (!enabled || event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        Block block = event.getClickedBlock();
        if (block == null || !(block.getBlockData() instanceof Ageable ageable)) return;
        if (ageable.getAge() < ageable.getMaximumAge()) return;

        // A block that is not one of the five crops maps to null and never matches the hand.
        ItemStack hand = event.getPlayer().getInventory().getItemInMainHand();
        if (hand.getType() != SEEDS.get(block.getType())) return;

        event.setCancelled(true);
        for (ItemStack drop : block.getDrops()) {
            block.getWorld().dropItemNaturally(block.getLocation(), drop);
        }
        ageable.setAge(0);
        block.setBlockData(ageable);
        hand.setAmount(hand.getAmount() - 1);
    }
}
