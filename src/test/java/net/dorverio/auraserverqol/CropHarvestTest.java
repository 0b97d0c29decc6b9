/*
 * Exercises the crop auto-harvest and harvest-XP features by building crops in the test world,
 * firing interact, break and harvest events at them, and checking block ages, the held stack,
 * dropped items and experience orbs. Every test starts with enable and a joined player, and
 * changes settings with configure or reloadWith. Because orbs removes the orbs it returns, each
 * call counts only orbs spawned since the previous call.
 */
package net.dorverio.auraserverqol;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.type.CaveVinesPlant;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerHarvestBlockEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class CropHarvestTest extends ServerHarness {

    /**
     * Sets the block at (x, 64, 0) to the given type and age, then writes the edited data back
     * with setBlockData so the block actually takes the age. The cast means type must be an
     * ageable block.
     */
    private Block crop(int x, Material type, int age) {
        Block block = world.getBlockAt(x, 64, 0);
        block.setType(type);
        Ageable data = (Ageable) block.getBlockData();
        data.setAge(age);
        block.setBlockData(data);
        return block;
    }

    /**
     * Throws ClassCastException if the block is no longer ageable, so a harvest that replaced the
     * crop with another block fails loudly.
     */
    private int age(Block block) {
        return ((Ageable) block.getBlockData()).getAge();
    }

    /**
     * The list is collected before the removal below, so it still holds the orbs after they leave
     * the world.
     */
    private List<ExperienceOrb> orbs() {
        List<ExperienceOrb> orbs = world.getEntities().stream().filter(e -> e instanceof ExperienceOrb)
                .map(e -> (ExperienceOrb) e).toList();
        // Clearing orbs here makes each call independent: the loop at 97 can expect exactly one
        // orb per break instead of a growing count.
        world.getEntities().stream().filter(e -> e instanceof ExperienceOrb).forEach(world::removeEntity);
        return orbs;
    }

    /**
     * Puts a stack of 5 in the main hand so a consumed seed shows up as 4. Returns whether the
     * interact event ended up cancelled, which the tests read as the sign that a harvest took
     * place.
     */
    private boolean rightClick(Player player, Block block, Material hand) {
        player.getInventory().setItemInMainHand(new ItemStack(hand, 5));
        return server.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block)).isCancelled();
    }

    @Test
    void rightClickWithSeedHarvestsAndReplantsAFullCrop() throws Exception {
        enable();
        Player player = join("Alex", 0.5, 65, 0.5);
        Block wheat = crop(0, Material.WHEAT, 7);
        Block carrots = crop(3, Material.CARROTS, 7);

        // A full wheat crop (age 7) right-clicked with wheat seeds is harvested: the event is
        // cancelled, the block stays wheat at age 0, and one seed leaves the hand (5 to 4).
        assertTrue(rightClick(player, wheat, Material.WHEAT_SEEDS));
        assertEquals(Material.WHEAT, wheat.getType());
        assertEquals(0, age(wheat));
        assertEquals(4, player.getInventory().getItemInMainHand().getAmount());
        // Carrots use the carrot item itself as their seed.
        assertTrue(rightClick(player, carrots, Material.CARROT));
        assertEquals(0, age(carrots));
        assertEquals(4, player.getInventory().getItemInMainHand().getAmount());

        // Each drop is keyed as its stack text plus its block x, so the expected list checks both
        // contents and position: 1 wheat and 1 seed at x 0, 2 carrots at x 3.
        List<String> drops = world.getEntities().stream().filter(e -> e instanceof Item)
                .map(e -> ((Item) e).getItemStack() + "@" + e.getLocation().getBlockX()).toList();
        assertEquals(List.of("ItemStack{WHEAT x 1}@0", "ItemStack{WHEAT_SEEDS x 1}@0", "ItemStack{CARROT x 2}@3"), drops);
    }

    @Test
    void leavesYoungCropsOtherSeedsAndTheSwitchedOffFeatureAlone() throws Exception {
        enable();
        Player player = join("Alex", 0.5, 65, 0.5);
        Block young = crop(0, Material.WHEAT, 3);
        Block wheat = crop(3, Material.WHEAT, 7);

        // Age 3 is not full grown, so the event stays uncancelled and the age is unchanged.
        assertFalse(rightClick(player, young, Material.WHEAT_SEEDS));
        assertEquals(3, age(young));
        // A full crop with the wrong seed is left alone, and so is a left click with any item.
        assertFalse(rightClick(player, wheat, Material.CARROT));
        assertFalse(server.callEvent(new PlayerInteractEvent(player, Action.LEFT_CLICK_BLOCK, wheat)).isCancelled());
        // With the feature switched off, the right seed on a full crop does nothing: age stays 7,
        // the hand keeps all 5, and no item entity appears beside the player.
        reloadWith("AuraAutoHarvest.enabled", false);
        assertFalse(rightClick(player, wheat, Material.WHEAT_SEEDS));
        assertEquals(7, age(wheat));
        assertEquals(5, player.getInventory().getItemInMainHand().getAmount());
        assertEquals(List.of(player), world.getEntities());
    }

    @Test
    void breakingAFullCropDropsOneOrbAtItsCentreWorthOneToThree() throws Exception {
        enable();
        Player player = join("Alex", 0.5, 65, 0.5);
        Block wheat = crop(2, Material.WHEAT, 7);
        Set<Integer> values = new HashSet<>();
        // The same full block is used on all 60 passes. Each pass must give exactly one orb at the
        // block centre, x + 0.5, y + 0.5, z + 0.5, which is (2.5, 64.5, 0.5) for block (2, 64, 0).
        for (int i = 0; i < 60; i++) {
            server.callEvent(new BlockBreakEvent(wheat, player));
            List<ExperienceOrb> orbs = orbs();
            assertEquals(1, orbs.size());
            assertEquals(new Location(world, 2.5, 64.5, 0.5), orbs.get(0).getLocation());
            values.add(orbs.get(0).getExperience());
        }
        // Over 60 draws the values must be exactly {1, 2, 3}, so orb value ranges from 1 to 3
        // inclusive and each value turns up.
        assertEquals(Set.of(1, 2, 3), values);
    }

    @Test
    void harvestXpRules() throws Exception {
        enable();
        Player player = join("Alex", 0.5, 65, 0.5);
        // None of these award XP: young wheat, a cancelled break of full wheat, a chorus flower at
        // age 4, a sweet berry bush at age 2, and cave vines head and body without berries.
        server.callEvent(new BlockBreakEvent(crop(0, Material.WHEAT, 3), player));
        BlockBreakEvent refused = new BlockBreakEvent(crop(1, Material.WHEAT, 7), player);
        refused.setCancelled(true);
        server.callEvent(refused);
        server.callEvent(new BlockBreakEvent(crop(2, Material.CHORUS_FLOWER, 4), player));
        server.callEvent(new PlayerHarvestBlockEvent(player, crop(3, Material.SWEET_BERRY_BUSH, 2)));
        Block vines = world.getBlockAt(4, 64, 0);
        vines.setType(Material.CAVE_VINES);
        Block body = world.getBlockAt(4, 65, 0);
        body.setType(Material.CAVE_VINES_PLANT);
        for (Block vine : List.of(vines, body)) server.callEvent(new PlayerHarvestBlockEvent(player, vine));
        assertEquals(0, orbs().size());

        // Setting berries on both the vine head and the vine body makes each harvest count. With
        // the bush at age 3 and the chorus flower at age 5, that gives 4 orbs.
        for (Block vine : List.of(vines, body)) {
            CaveVinesPlant berries = (CaveVinesPlant) vine.getBlockData();
            berries.setBerries(true);
            vine.setBlockData(berries);
            server.callEvent(new PlayerHarvestBlockEvent(player, vine));
        }
        server.callEvent(new PlayerHarvestBlockEvent(player, crop(3, Material.SWEET_BERRY_BUSH, 3)));
        server.callEvent(new BlockBreakEvent(crop(2, Material.CHORUS_FLOWER, 5), player));
        assertEquals(4, orbs().size());

        // With min-xp 4 above max-xp 2, the test expects every one of the 10 orbs to be worth 4.
        configure("AuraHarvestXP.min-xp", 4);
        reloadWith("AuraHarvestXP.max-xp", 2);
        for (int i = 0; i < 10; i++) server.callEvent(new BlockBreakEvent(crop(1, Material.WHEAT, 7), player));
        assertEquals(Collections.nCopies(10, 4), orbs().stream().map(ExperienceOrb::getExperience).toList());

        // With the feature off, neither a full wheat break nor a harvest of vines that still have
        // berries spawns an orb.
        reloadWith("AuraHarvestXP.enabled", false);
        server.callEvent(new BlockBreakEvent(crop(1, Material.WHEAT, 7), player));
        server.callEvent(new PlayerHarvestBlockEvent(player, vines));
        assertEquals(0, orbs().size());
    }
}
