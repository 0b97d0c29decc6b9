/*
 * Grants a configurable random amount of experience when players gather mature plants. Breaks of
 * any block whose data is Ageable and at its final growth stage, and right-click harvests of ripe
 * sweet berry bushes or berry-bearing cave vines, all lead to awardExperience, which spawns one
 * orb at the block. Both handlers read the enabled flag and the XP range cached by reloadSettings.
 */
package net.dorverio.auraserverqol;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.CaveVinesPlant;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerHarvestBlockEvent;

public class CropHarvestListener implements Listener {

    private final AuraServerQoL plugin;
    private boolean enabled;
    private int minXp;
    private int maxXp;

    public CropHarvestListener(AuraServerQoL plugin) {
        this.plugin = plugin;
        reloadSettings();
    }

    /**
     * Missing keys fall back to enabled with a 1 to 3 range. Handlers only read these cached
     * fields, so call this again after the config changes.
     */
    public void reloadSettings() {
        this.enabled = plugin.getConfig().getBoolean("AuraHarvestXP.enabled", true);
        this.minXp = plugin.getConfig().getInt("AuraHarvestXP.min-xp", 1);
        this.maxXp = plugin.getConfig().getInt("AuraHarvestXP.max-xp", 3);
    }

    /**
     * With HIGHEST priority and ignoreCancelled, a break that an earlier listener cancelled awards
     * nothing.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        if (!enabled) return;
        Block block = event.getBlock();
        Material type = block.getType();
        if (isFullyGrownCrop(block, type)) {
            awardExperience(block);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlayerHarvest(PlayerHarvestBlockEvent event) {
        if (!enabled) return;
        Block block = event.getHarvestedBlock();
        Material type = block.getType();

        if (type == Material.SWEET_BERRY_BUSH) {
            BlockData data = block.getBlockData();
            if (data instanceof Ageable ageable) {
                if (ageable.getAge() == ageable.getMaximumAge()) {
                    awardExperience(block);
                }
            }
        } else if (type == Material.CAVE_VINES || type == Material.CAVE_VINES_PLANT) {
            BlockData data = block.getBlockData();
            if (data instanceof CaveVinesPlant cv) {
                if (cv.hasBerries()) {
                    awardExperience(block);
                }
            }
        }
    }

    private boolean isFullyGrownCrop(Block block, Material type) {
        BlockData data = block.getBlockData();
        if (data instanceof Ageable ageable) {
            // Chorus flowers pay out only at exactly age 5, not at their reported maximum age.
            if (type == Material.CHORUS_FLOWER) {
                return ageable.getAge() == 5;
            }
            return ageable.getAge() == ageable.getMaximumAge();
        }
        return false;
    }

    private void awardExperience(Block block) {
        // The range is inclusive, so min 1 and max 3 yields 1, 2 or 3. When min is at least max,
        // for example min 4 and max 2, the result is always 4.
        int xpToDrop = minXp >= maxXp ? minXp : ThreadLocalRandom.current().nextInt(minXp, maxXp + 1);

        if (xpToDrop > 0) {
            // Amounts of zero or below spawn nothing. The orb appears at the block's centre, and
            // the spawn callback sets its value before the orb enters the world.
            block.getWorld().spawn(block.getLocation().add(0.5, 0.5, 0.5), ExperienceOrb.class, (orb) -> orb.setExperience(xpToDrop));
        }
    }
}
