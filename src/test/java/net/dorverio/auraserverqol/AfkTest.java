/*
 * Drives AfkManager through the HUD boss bar, the %auraserverqol_afk% placeholder and the sleep
 * vote's action bar. The tests cover the idle timeout, activity from moving or turning, the
 * hand-set /auraafk state and the feature switch. They also check that a sleeper is never AFK.
 * Without PlaceholderAPI the placeholder text is returned unchanged.
 */
package net.dorverio.auraserverqol;

import static me.clip.placeholderapi.PlaceholderAPI.setPlaceholders;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.junit.jupiter.api.Test;

class AfkTest extends ServerHarness {
    static final String AFK = "%auraserverqol_afk%";

    /**
     * Sends a move that differs from the current location only in yaw; a yaw equal to the present
     * one is no change, and AfkManager ignores it.
     */
    private void move(Player p, float yaw) {
        Location to = p.getLocation();
        to.setYaw(yaw);
        server.callEvent(new PlayerMoveEvent(p, p.getLocation(), to));
    }

    /**
     * Ticks once first so the bar is redrawn with the latest state; returns null when the player
     * has no bar.
     */
    private String hud(Player p) {
        server.tick(1);
        return p.bossBars.isEmpty() ? null : plain(p.bossBars.iterator().next().name());
    }

    @Test
    void idlePlayerIsAfkFromTheTimeoutUntilActivityAndThePlaceholderSaysSo() throws Exception {
        configure("AuraAFK.timeout-seconds", 2);
        configure("AuraHUD.update-interval-ticks", 1);
        server.addPlaceholderApi();
        enable();
        assertTrue(server.log.contains("[AuraServerQoL] Successfully registered AuraServerQoL placeholders with PlaceholderAPI."));
        Player p = join("Alex", 10, 64, -5);

        // With a 2-second timeout the limit is 40 ticks: 38 here plus the tick inside hud make 39,
        // still short, and the next tick reaches 40, where the >= test in isAfk turns true.
        server.tick(38);
        assertFalse(hud(p).endsWith("[AFK]"));
        assertEquals("", setPlaceholders(p, AFK));
        server.tick(1);
        // An unknown name under the same identifier gets null from the expansion, so
        // PlaceholderAPI leaves it as typed.
        assertEquals("[AFK] %auraserverqol_x%", setPlaceholders(p, AFK + " %auraserverqol_x%"));
        assertTrue(hud(p).endsWith("[AFK]"));

        // Yaw 0 matches the current facing, so this is no activity and the player stays AFK;
        // turning to 90 next does count.
        move(p, 0);
        assertEquals("[AFK]", setPlaceholders(p, AFK));
        move(p, 90);
        assertEquals("", setPlaceholders(p, AFK));
        // Forty ticks after the turn the timeout is reached again.
        server.tick(40);
        assertEquals("[AFK]", setPlaceholders(p, AFK));
        // A one-block step along x is a position change and clears AFK.
        Location to = p.getLocation().add(1, 0, 0);
        server.callEvent(new PlayerMoveEvent(p, p.getLocation(), to));
        assertEquals("", setPlaceholders(p, AFK));
    }

    @Test
    void sleepVoteLeavesAfkPlayersOutAndSleepersAreNeverAfk() throws Exception {
        configure("AuraAFK.timeout-seconds", 2);
        server.addPlaceholderApi();
        enable();
        Player sleeper = join("Alex", 10, 64, -5);
        Player idle = join("Sam", 20, 64, -5);
        // After 40 ticks both players have passed the 2-second timeout.
        server.tick(40);
        world.setTime(14000);

        var bed = world.getBlockAt(10, 64, -4);
        bed.setType(Material.RED_BED);
        server.callEvent(new PlayerBedEnterEvent(sleeper, bed, PlayerBedEnterEvent.BedEnterResult.OK));
        sleeper.sleep(bed.getLocation(), false);
        server.tick(1);
        // The bar reads 1/1, so the idle player is left out of the count while the sleeper, never
        // AFK, is counted.
        assertTrue(last(sleeper.actionBars).startsWith("1/1 players sleeping"), last(sleeper.actionBars));
        assertEquals("", setPlaceholders(sleeper, AFK));
        assertEquals("[AFK]", setPlaceholders(idle, AFK));
    }

    @Test
    void auraAfkTogglesEndsOnMoveAndObeysTheSwitchWithoutPlaceholderApi() throws Exception {
        configure("AuraHUD.update-interval-ticks", 1);
        enable();
        // With PlaceholderAPI absent nothing is registered, and the placeholder below stays as
        // typed.
        assertFalse(server.log.stream().anyMatch(l -> l.contains("PlaceholderAPI")));
        Player p = join("Alex", 10, 64, -5);
        assertEquals(AFK, setPlaceholders(p, AFK));

        server.dispatch(p, "/auraafk");
        assertEquals("You are now AFK.", last(p.messages));
        assertTrue(hud(p).endsWith("[AFK]"));
        server.dispatch(p, "/auraafk");
        assertEquals("You are no longer AFK.", last(p.messages));
        assertFalse(hud(p).endsWith("[AFK]"));

        server.dispatch(p, "/auraafk");
        // A hand-set AFK ends on the first turn, since 45 differs from the current yaw.
        move(p, 45);
        assertFalse(hud(p).endsWith("[AFK]"));

        // The player is hand-set AFK when the feature is switched off, yet the bar shows no tag,
        // and the command then refuses.
        server.dispatch(p, "/auraafk");
        reloadWith("AuraAFK.enabled", false);
        assertFalse(hud(p).endsWith("[AFK]"));
        server.dispatch(p, "/auraafk");
        assertEquals("AFK is currently disabled.", last(p.messages));
    }
}
