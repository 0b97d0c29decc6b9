/*
 * Tests the time-and-sleep feature. It covers clock speeds set by day and night length, dusk and
 * dawn announcements, the sleep vote with its fade and skip, and who counts toward the vote. It
 * also covers bed right-clicks at night, shared beds, straw beds exploding in the Nether, and the
 * master switch. The helpers bed(), enter() and click() build beds and fire the bed events as the
 * server would.
 */
package net.dorverio.auraserverqol;

import static org.bukkit.event.player.PlayerBedEnterEvent.BedEnterResult.NOT_SAFE;
import static org.bukkit.event.player.PlayerBedEnterEvent.BedEnterResult.OK;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import io.papermc.paper.event.player.PlayerDeepSleepEvent;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Bed;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBedLeaveEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class TimeAndSleepTest extends ServerHarness {
    /**
     * Config paths for the day and night lengths; 10.0 runs the clock at normal speed.
     */
    private static final String DAY = "AuraTimeAndSleep.day-cycle-time", NIGHT = "AuraTimeAndSleep.night-cycle-time";

    @Test
    void clockRunsAtTheDayAndNightSpeedsAndStopsAtZero() throws Exception {
        configure(DAY, 5.0);
        configure(NIGHT, 20.0);
        enable();
        // A length of 5.0 doubles the speed (20 ticks of time in 10) and 20.0 halves it (5 in 10);
        // time 1000 is day and 14000 is night.
        assertEquals(20, run(1000, 10));
        assertEquals(5, run(14000, 10));
        configure(DAY, 10.0);
        reloadWith(NIGHT, 10.0);
        assertEquals(10, run(1000, 10));
        assertEquals(10, run(14000, 10));
        // At half speed, the test expects one more tick after resetting the full time to 0 to
        // bring it to exactly 1.
        reloadWith(DAY, 20.0);
        run(0, 1);
        world.setFullTime(0);
        server.tick(1);
        assertEquals(1, world.getFullTime());
    }

    @Test
    void nightAndDayAreAnnouncedOnceAtTheBounds() throws Exception {
        enable();
        Player p = join("A", 0.5, 64, 0.5);
        world.setTime(12999);
        // The tick to 13000 sends nothing; the night message comes on the following tick.
        server.tick(1);
        assertTrue(p.messages.isEmpty());
        server.tick(1);
        assertEquals(1, p.messages.size());
        // Four more ticks must not repeat the message, and only one morning message follows the
        // jump to 23999.
        server.tick(4);
        world.setTime(23999);
        server.tick(5);
        assertEquals(List.of("[AuraTime] The sun is setting. Night has fallen!", "[AuraTime] The sun is rising. Good morning!"),
                p.messages.stream().map(ServerHarness::plain).toList());
    }

    @Test
    void oneSleeperFadesTheNightAway() throws Exception {
        enable();
        Player p = join("A", 0.5, 64, 2.5);
        world.setTime(14000);
        world.setStorm(true);
        world.setThundering(true);
        // Storm, thunder and a non-zero time since rest are set so the skip's resets can be
        // checked.
        p.setStatistic(Statistic.TIME_SINCE_REST, 9000);
        assertFalse(enter(p, bed(world, Material.RED_BED, 0).getRelative(BlockFace.EAST), OK).isCancelled());
        // The server's own deep-sleep skip is cancelled, and the night passes through the plugin's
        // fade instead.
        assertTrue(server.callEvent(new PlayerDeepSleepEvent(p)).isCancelled());
        server.tick(1);
        assertEquals("1/1 players sleeping (100% needed)", last(p.actionBars));
        // Blindness and the bell sound mark the start of the fade.
        assertNotNull(p.getPotionEffect(PotionEffectType.BLINDNESS));
        assertTrue(p.sounds.contains(Sound.BLOCK_BELL_USE));
        server.tick(38);
        // After 39 ticks: 14000 + 39 + 38 × 60 = 16319.
        assertEquals(14000 + 39 + 38 * 60, world.getTime());
        server.tick(1);
        // The next tick ends the night: time of day is 1, the weather is clear and the rest
        // statistic resets.
        assertEquals(1, world.getTime());
        assertFalse(world.hasStorm() || world.isThundering());
        assertEquals(0, p.getStatistic(Statistic.TIME_SINCE_REST));
        assertEquals("[AuraSleep] The night passes peacefully. Rise and shine!", last(p.messages));
        // The action bar stays up for 39 more ticks and is cleared with an empty text on the 40th.
        server.tick(39);
        assertEquals("1/1 players sleeping (100% needed)", last(p.actionBars));
        server.tick(1);
        assertEquals("", last(p.actionBars));
    }

    @Test
    void voteCountsActiveSleepersAgainstTheThreshold() throws Exception {
        enable();
        Player a = join("A", 0.5, 64, 2.5), b = join("B", 0.5, 64, 2.5), c = join("C", 0.5, 64, 2.5);
        Block head = bed(world, Material.RED_BED, 0).getRelative(BlockFace.EAST);
        world.setTime(14000);
        enter(a, head, OK);
        server.tick(1);
        // One sleeper out of three misses the 50% threshold, so no fade starts.
        assertEquals("1/3 players sleeping (50% needed)", last(c.actionBars));
        assertNull(a.getPotionEffect(PotionEffectType.BLINDNESS));

        // The player who is away, the spectator, B (who got up again) and E (who left while in
        // bed) must all drop out of the count.
        server.dispatch(c, "/auraafk");
        join("D", 0.5, 64, 2.5).setGameMode(GameMode.SPECTATOR);
        enter(b, head, OK);
        b.wakeup(false);
        server.callEvent(new PlayerBedLeaveEvent(b));
        Player e = join("E", 0.5, 64, 2.5);
        enter(e, head, OK);
        server.removePlayer(e);
        server.tick(1);
        // The count is now 1 of 2 counted players, A and B, and the fade still has not started.
        assertEquals("1/2 players sleeping (100% needed)", last(a.actionBars));
        assertNull(a.getPotionEffect(PotionEffectType.BLINDNESS));

        enter(b, head, OK);
        server.tick(1);
        // With B back in bed the fade starts for both sleepers, while the away player gets no
        // blindness.
        assertNotNull(a.getPotionEffect(PotionEffectType.BLINDNESS));
        assertNotNull(b.getPotionEffect(PotionEffectType.BLINDNESS));
        assertNull(c.getPotionEffect(PotionEffectType.BLINDNESS));
    }

    @Test
    void bedsIgnoreMonstersAndARightClickAtNightSleepsNearby() throws Exception {
        enable();
        Player a = join("A", 0.5, 64, 2.5), b = join("B", 0.5, 64, 4.5);
        Block foot = bed(world, Material.RED_BED, 0), head = foot.getRelative(BlockFace.EAST);
        // At 12999 it is still day, so a bed click is left to the server.
        world.setTime(12999);
        assertFalse(click(a, foot));
        world.setTime(13000);
        Block bedrock = world.getBlockAt(0, 63, 2);
        bedrock.setType(Material.BEDROCK);
        // A click on a non-bed block, or on a bed by B, who stands two blocks farther from it than
        // A, is not taken over.
        assertFalse(click(a, bedrock));
        assertFalse(click(b, foot));
        assertTrue(click(a, foot));
        // A's bed location becomes the head block, not the clicked foot.
        assertEquals(head.getLocation(), a.getBedLocation());
        // A NOT_SAFE result is cancelled by default, but here the entry goes through, so nearby
        // monsters are ignored.
        assertFalse(enter(b, head, NOT_SAFE).isCancelled());
        server.tick(1);
        assertNotNull(b.getPotionEffect(PotionEffectType.BLINDNESS));
    }

    @Test
    void whenMonstersCountASleeperSharesTheirBed() throws Exception {
        configure("AuraTimeAndSleep.ignore-mob-proximity", false);
        enable();
        Player a = join("A", 0.5, 64, 2.5), b = join("B", 0.5, 64, 2.5);
        Block foot = bed(world, Material.RED_BED, 0), head = foot.getRelative(BlockFace.EAST);
        world.setTime(14000);
        // With monster proximity counted, the NOT_SAFE entry stays cancelled, so nobody is asleep.
        assertTrue(enter(a, head, NOT_SAFE).isCancelled());
        assertFalse(click(b, foot));
        enter(a, head, OK);
        reloadWith("AuraTimeAndSleep.share-beds", false);
        // A sleeper is in the bed now, but with share-beds off B's click is still not taken over.
        assertFalse(click(b, foot));
        reloadWith("AuraTimeAndSleep.share-beds", true);
        assertTrue(click(b, foot));
        // The shared bed gives B the same head location as A, and both count as sleeping.
        assertEquals(head.getLocation(), b.getBedLocation());
        server.tick(1);
        assertEquals("2/2 players sleeping (100% needed)", last(a.actionBars));
    }

    @Test
    void strawBedsInTheNetherExplodeOnlyWhenSwitchedOn() throws Exception {
        configure("AuraTimeAndSleep.straw-beds-explode", true);
        enable();
        Player p = server.addPlayer("A", new Location(nether, 0.5, 64, 2.5), false);
        Block foot = bed(nether, Material.STRAW_BED, 0), other = bed(nether, Material.STRAW_BED, 3);
        // Entering a straw bed in the Nether, or clicking another one, is cancelled and blows it
        // up.
        assertTrue(enter(p, foot.getRelative(BlockFace.EAST), OK).isCancelled());
        assertTrue(click(p, other));
        for (Block b : List.of(foot, foot.getRelative(BlockFace.EAST), other, other.getRelative(BlockFace.EAST))) {
            assertEquals(Material.AIR, b.getType());
        }
        // Each explosion has power 5 at the centre of the block used: the entered head at (1, 64,
        // 0) and the clicked foot at (3, 64, 0).
        assertEquals(List.of("explosion 5.0 at 1.5,64.5,0.5", "explosion 5.0 at 3.5,64.5,0.5"), nether.effects);

        reloadWith("AuraTimeAndSleep.straw-beds-explode", false);
        bed(nether, Material.STRAW_BED, 0);
        // Once switched off, both uses go through, the bed stays, and no third effect is recorded.
        assertFalse(enter(p, foot.getRelative(BlockFace.EAST), OK).isCancelled());
        assertFalse(click(p, foot));
        assertEquals(Material.STRAW_BED, foot.getType());
        assertEquals(2, nether.effects.size());
    }

    @Test
    void switchedOffTheGameKeepsItsClockAndBeds() throws Exception {
        configure(NIGHT, 5.0);
        enable();
        // Night length 5.0 is set, yet with the feature off the clock moves 10 in 10 ticks and no
        // action bar appears.
        reloadWith("AuraTimeAndSleep.enabled", false);
        Player p = join("A", 0.5, 64, 2.5);
        Block foot = bed(world, Material.RED_BED, 0), head = foot.getRelative(BlockFace.EAST);
        world.setTime(14000);
        // Monster danger blocks the bed again, and the click is left to the server.
        assertTrue(enter(p, head, NOT_SAFE).isCancelled());
        assertFalse(click(p, foot));
        assertFalse(p.isSleeping());
        enter(p, head, OK);
        // The deep-sleep event is no longer cancelled, so the server's own skip applies.
        assertFalse(server.callEvent(new PlayerDeepSleepEvent(p)).isCancelled());
        server.tick(10);
        assertEquals(14010, world.getTime());
        assertTrue(p.actionBars.isEmpty());
    }

    /**
     * Sets the time of day and returns how far the full time moved over the given ticks.
     */
    private long run(long from, int ticks) {
        world.setTime(from);
        long start = world.getFullTime();
        server.tick(ticks);
        return world.getFullTime() - start;
    }

    /** A bed facing east with its foot at (x, 64, 0); returns the foot. */
    private static Block bed(World w, Material type, int x) {
        // Both halves are set to the material, then each gets its facing and part so the pair
        // reads as one bed.
        Block foot = w.getBlockAt(x, 64, 0), head = foot.getRelative(BlockFace.EAST);
        for (Block b : List.of(foot, head)) {
            b.setType(type);
            Bed data = (Bed) b.getBlockData();
            data.setFacing(BlockFace.EAST);
            // Compares by identity, which works because the list holds the same two Block objects.
            data.setPart(b == head ? Bed.Part.HEAD : Bed.Part.FOOT);
            b.setBlockData(data);
        }
        return foot;
    }

    /** The host's bed attempt: the event, then sleep unless it was cancelled. */
    private PlayerBedEnterEvent enter(Player p, Block head, PlayerBedEnterEvent.BedEnterResult result) {
        PlayerBedEnterEvent event = server.callEvent(new PlayerBedEnterEvent(p, head, result));
        // Sleeps only if no listener cancelled the event; NOT_SAFE starts cancelled unless a
        // listener allows it.
        if (!event.isCancelled()) p.sleep(head.getLocation(), false);
        return event;
    }

    /**
     * True when the plugin cancelled the right-click, meaning it handled the bed or block itself.
     */
    private boolean click(Player p, Block block) {
        return server.callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, block)).isCancelled();
    }
}
