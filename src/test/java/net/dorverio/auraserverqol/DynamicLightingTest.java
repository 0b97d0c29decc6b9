/*
 * Checks dynamic lighting by reading the fake block changes recorded for each player. Held or
 * dropped light sources should appear as LIGHT blocks of the matching level. Those blocks should
 * be reverted to the real block when the source moves, is put away or picked up, or when the
 * feature is switched off by command or config. Reads usually follow server.tick(5) so that the
 * feature's periodic update has run.
 */
package net.dorverio.auraserverqol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Levelled;
import org.bukkit.block.data.Waterlogged;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class DynamicLightingTest extends ServerHarness {

    /** The light level last sent at the block, 0 for its real block, -1 for nothing sent. */
    private int sent(Player p, int x, int y, int z) {
        // Keeps only the last change sent for that exact block position; reduce((a, b) -> b) keeps
        // the later element.
        BlockData d = p.blockChanges.stream().filter(c -> c.location().equals(new Location(world, x, y, z)))
                .map(Player.BlockChange::data).reduce((a, b) -> b).orElse(null);
        if (d == null) return -1;
        if (d.getMaterial() == Material.LIGHT) return ((Levelled) d).getLevel();
        // A non-LIGHT change equal to the real block counts as a revert (0). Anything else returns
        // -2, so it can match neither a level nor a revert.
        return d.equals(world.getBlockAt(x, y, z).getBlockData()) ? 0 : -2;
    }

    @Test
    void heldLightFollowsThePlayerAndAuraLightsSwitchesItAcrossARestart() throws Exception {
        enable();
        Player a = join("A", 0.5, 64, 0.5), b = join("B", 5.5, 64, 0.5);
        a.getInventory().setItemInMainHand(new ItemStack(Material.TORCH));
        server.tick(5);
        // A torch in the main hand of a player standing at y 64 lights the block above the feet,
        // (0, 65, 0), at level 15. Both the holder and a nearby player are sent the change.
        assertEquals(15, sent(a, 0, 65, 0));
        assertEquals(15, sent(b, 0, 65, 0));
        a.teleport(new Location(world, 1.5, 64, 0.5));
        server.tick(5);
        // After the holder moves one block east, the old spot is reverted and the new one is lit.
        assertEquals(0, sent(b, 0, 65, 0));
        assertEquals(15, sent(b, 1, 65, 0));
        a.getInventory().setItemInMainHand(null);
        server.tick(5);
        assertEquals(0, sent(a, 1, 65, 0));
        assertEquals(0, sent(b, 1, 65, 0));
        // A redstone torch in the off hand gives level 7.
        a.getInventory().setItemInOffHand(new ItemStack(Material.REDSTONE_TORCH));
        server.tick(5);
        assertEquals(7, sent(b, 1, 65, 0));

        server.dispatch(a, "/auralights");
        assertEquals("Dynamic Lighting has been DISABLED.", last(a.messages));
        server.tick(5);
        assertEquals(0, sent(b, 1, 65, 0));
        server.disablePlugin(plugin);
        enable();
        server.tick(10);
        assertEquals(0, sent(b, 1, 65, 0));
        server.dispatch(a, "/auralights");
        assertEquals("Dynamic Lighting has been ENABLED.", last(a.messages));
        server.tick(5);
        assertEquals(7, sent(b, 1, 65, 0));
    }

    @Test
    void droppedTorchIsLitUntilPickedUpAndTurningTheFeatureOffRemovesEveryLight() throws Exception {
        enable();
        Player a = join("A", 0.5, 64, 0.5), b = join("B", 5.5, 64, 0.5);
        // The dropped item at (3.5, 64, 3.5) lights block (3, 64, 3).
        Item first = world.dropItemNaturally(new Location(world, 3.5, 64, 3.5), new ItemStack(Material.TORCH));
        server.callEvent(new PlayerDropItemEvent(a, first));
        server.tick(5);
        assertEquals(15, sent(b, 3, 64, 3));
        // The pickup event reverts the light at once, with no tick in between.
        server.callEvent(new EntityPickupItemEvent(b, first));
        first.remove();
        assertEquals(0, sent(b, 3, 64, 3));

        a.getInventory().setItemInMainHand(new ItemStack(Material.TORCH));
        // Block coordinates are floored, so the lantern at z -2.5 lights block z -3 while the held
        // torch keeps lighting (0, 65, 0).
        Item second = world.dropItemNaturally(new Location(world, 3.5, 64, -2.5), new ItemStack(Material.LANTERN));
        server.callEvent(new PlayerDropItemEvent(a, second));
        server.tick(5);
        assertEquals(15, sent(b, 0, 65, 0));
        assertEquals(15, sent(b, 3, 64, -3));
        // Switching the feature off by config reverts both the held light and the dropped light.
        reloadWith("AuraDynamicLighting.enabled", false);
        server.tick(5);
        assertEquals(0, sent(b, 0, 65, 0));
        assertEquals(0, sent(b, 3, 64, -3));
    }

    @Test
    void noLightInWaterBrighterHandWinsAndASolidEyeBlockUsesTheFirstFreeNeighbour() throws Exception {
        enable();
        Player a = join("A", 0.5, 64, 0.5);
        a.getInventory().setItemInMainHand(new ItemStack(Material.TORCH));
        a.getInventory().setItemInOffHand(new ItemStack(Material.REDSTONE_TORCH));
        // Water at the eye block, and then a waterlogged slab, both block the light, so nothing at
        // all is sent.
        world.getBlockAt(0, 65, 0).setType(Material.WATER);
        server.tick(5);
        Waterlogged slab = (Waterlogged) Material.OAK_SLAB.createBlockData();
        slab.setWaterlogged(true);
        world.getBlockAt(0, 65, 0).setBlockData(slab);
        server.tick(5);
        assertTrue(a.blockChanges.isEmpty());

        // With the eye block, (-1, 65, -1) and (-1, 65, 0) taken by stone and a wall torch, the
        // light is expected at (-1, 65, 1). The torch (15) beats the redstone torch (7).
        world.getBlockAt(0, 65, 0).setType(Material.STONE);
        world.getBlockAt(-1, 65, -1).setType(Material.STONE);
        world.getBlockAt(-1, 65, 0).setType(Material.WALL_TORCH);
        server.tick(5);
        assertEquals(15, sent(a, -1, 65, 1));
        a.getInventory().setItemInMainHand(new ItemStack(Material.REDSTONE_TORCH));
        a.getInventory().setItemInOffHand(new ItemStack(Material.TORCH));
        // After swapping the hands and clearing the record, the level is still 15 and only one
        // change is sent. The brighter item wins whichever hand holds it.
        a.blockChanges.clear();
        server.tick(5);
        assertEquals(15, sent(a, -1, 65, 1));
        assertEquals(1, a.blockChanges.size());
    }
}
