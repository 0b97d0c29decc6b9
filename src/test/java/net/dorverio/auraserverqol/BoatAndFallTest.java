/*
 * Covers the boat and fall features. Pressing swap-hands in a boat launches it, limited by a
 * cooldown and by the blocks it may jump from. A boat with a one-high solid block ahead hops over
 * it unless already rising. The safe fall distance attribute follows config and returns to 3.0
 * when the feature is off.
 */
package net.dorverio.auraserverqol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Boat;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

class BoatAndFallTest extends ServerHarness {
    private Player rider;
    private Boat boat;

    /**
     * The rider faces yaw -90, which is +x, in a boat whose block below, at (0,63,0), is water.
     */
    private void ride() throws Exception {
        enable();
        rider = join("Sam", 0.5, 64, 0.5);
        rider.teleport(new Location(world, 0.5, 64, 0.5, -90, 0));
        boat = (Boat) world.spawnEntity(new Location(world, 0.5, 64, 0.5), EntityType.OAK_BOAT);
        boat.addPassenger(rider);
        world.getBlockAt(0, 63, 0).setType(Material.WATER);
    }

    /**
     * Returns whether the swap event was cancelled; a rider's press is cancelled even when no jump
     * follows, a player on foot keeps the normal swap.
     */
    private boolean press(Player player) {
        return server.callEvent(new PlayerSwapHandItemsEvent(player)).isCancelled();
    }

    /**
     * Zeroes the velocity after checking so the next assertion sees only new pushes.
     */
    private void assertVelocity(double x, double y) {
        Vector v = boat.getVelocity();
        assertEquals(x, v.getX(), 1e-9);
        assertEquals(y, v.getY(), 1e-9);
        assertEquals(0, v.getZ(), 1e-9);
        boat.setVelocity(new Vector(0, 0, 0));
    }

    @Test
    void swapHandsLaunchesTheBoatOncePerCooldown() throws Exception {
        ride();
        assertTrue(press(rider));
        // A launch is 0.38 along +x, the rider's facing, and 0.60 upward.
        assertVelocity(0.38, 0.60);
        // Fourteen ticks later the cooldown still blocks the jump; at fifteen it fires again.
        server.tick(14);
        assertTrue(press(rider));
        assertVelocity(0, 0);
        server.tick(1);
        assertTrue(press(rider));
        assertVelocity(0.38, 0.60);
        assertFalse(press(join("Alex", 5.5, 64, 5.5)));
    }

    @Test
    void jumpsOnlyFromAllowedBlocksFallingBackToWater() throws Exception {
        ride();
        world.getBlockAt(0, 63, 0).setType(Material.STONE);
        assertTrue(press(rider));
        assertVelocity(0, 0);
        // An entry that names no block, like nope, does not stop stone from counting.
        reloadWith("AuraBoatJump.allowed-blocks", List.of("stone", "nope"));
        assertTrue(press(rider));
        assertVelocity(0.38, 0.60);
        server.tick(15);
        // With an empty list stone no longer allows a jump but water does, so water is the
        // fallback.
        reloadWith("AuraBoatJump.allowed-blocks", List.of());
        press(rider);
        assertVelocity(0, 0);
        world.getBlockAt(0, 63, 0).setType(Material.WATER);
        press(rider);
        assertVelocity(0.38, 0.60);
    }

    @Test
    void hopsOverASolidBlockAheadWithRoomAboveWhenNotRising() throws Exception {
        ride();
        // A wall two blocks high leaves no room above, so no hop.
        world.getBlockAt(1, 64, 0).setType(Material.STONE);
        world.getBlockAt(1, 65, 0).setType(Material.STONE);
        server.tick(2);
        assertVelocity(0, 0);
        world.getBlockAt(1, 65, 0).setType(Material.AIR);
        // Once the top block is gone, upward velocity still holds the hop back; with it zeroed the
        // hop is 0.28 forward and 0.35 up.
        boat.setVelocity(new Vector(0, 0.1, 0));
        server.tick(2);
        assertVelocity(0, 0.1);
        server.tick(2);
        assertVelocity(0.28, 0.35);
    }

    @Test
    void setsSafeFallDistanceOnJoinAndResetsItWhenDisabled() throws Exception {
        configure("AuraFallDistance.safe-distance", 5.0);
        enable();
        Player player = join("Sam", 0.5, 64, 0.5);
        assertEquals(5.0, player.getAttribute(Attribute.SAFE_FALL_DISTANCE).getBaseValue());
        // Turning the feature off puts the attribute back to 3.0, the value also seen for players
        // never changed.
        reloadWith("AuraFallDistance.enabled", false);
        assertEquals(3.0, player.getAttribute(Attribute.SAFE_FALL_DISTANCE).getBaseValue());
    }
}
