/*
 * Checks the plugin's life cycle: enabling creates its three data files, gives each of nine
 * commands an executor and logs success. Once some features have acted for a player, disabling
 * must stop every repeating effect.
 */
package net.dorverio.auraserverqol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class StartupTest extends ServerHarness {

    @Test
    void enablesWritesItsFilesBindsEveryCommandAndStopsItsTasksOnDisable() throws Exception {
        // A day length of 5.0 speeds the day clock, so an advance of exactly 40 over 40 ticks
        // after disabling shows the plugin no longer drives the clock.
        configure("AuraTimeAndSleep.day-cycle-time", 5.0);
        enable();

        assertTrue(dataFile("config.yml").isFile());
        assertTrue(dataFile("shields.yml").isFile());
        assertTrue(dataFile("userprefs.yml").isFile());
        for (String name : List.of("auralights", "auratoolbreak", "auraserverqol", "aurashield", "aurasort",
                "aurabook", "auradisposal", "auraafk", "aurahud")) {
            assertNotNull(plugin.getCommand(name).getExecutor(), name);
        }
        assertTrue(server.log.contains("[AuraServerQoL] AuraServerQoL has been enabled successfully!"));

        Player player = joinOp("Alex", 0.5, 64, 0.5);
        // Holding a torch while standing in a new shield leads, after 20 ticks, to a boss bar and
        // block changes being sent to the player.
        player.getInventory().setItemInMainHand(new ItemStack(Material.TORCH));
        server.dispatch(player, "/aurashield create Spawn 10");
        server.tick(20);
        assertFalse(player.bossBars.isEmpty());
        assertFalse(player.blockChanges.isEmpty());

        // Disabling must remove the boss bar at once, and no block changes or bars may come back
        // afterwards.
        server.disablePlugin(plugin);
        assertTrue(server.log.contains("[AuraServerQoL] AuraServerQoL has been disabled."));
        assertTrue(player.bossBars.isEmpty());
        int changes = player.blockChanges.size();
        // A zombie 3 blocks from the old shield's centre must survive, since the shield stopped
        // with the plugin.
        LivingEntity zombie = (LivingEntity) world.spawnEntity(new Location(world, 3, 64, 0), EntityType.ZOMBIE);
        long time = world.getTime();
        server.tick(40);
        assertTrue(player.bossBars.isEmpty());
        assertEquals(changes, player.blockChanges.size());
        assertTrue(zombie.isValid());
        assertEquals(time + 40, world.getTime());
    }
}
