/*
 * Tests the boss-bar HUD. Each player gets one bar whose name is built from a layout of balance,
 * block coordinates, facing, time and biome, with text colours, bar colour and progress taken from
 * the config. hud ticks once and returns the plain name, so tests that call it right after a
 * change set update-interval-ticks to 1. The balance field backs the lookup passed to addVault,
 * and tests change it to alter the shown balance.
 */
package net.dorverio.auraserverqol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Location;
import org.bukkit.block.Biome;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class HudTest extends ServerHarness {
    double balance = 1234.5;

    /**
     * Asserts exactly one bar first, so a duplicate or missing bar fails here rather than at a
     * later text comparison.
     */
    private static BossBar bar(Player p) {
        assertEquals(1, p.bossBars.size());
        return p.bossBars.iterator().next();
    }

    private String hud(Player p) {
        server.tick(1);
        return plain(bar(p).name()).strip();
    }

    /**
     * Serializes with & codes and hex colours so tests can check colouring as well as text.
     */
    private static String legacy(BossBar bar) {
        return LegacyComponentSerializer.builder().character('&').hexColors().build().serialize(bar.name());
    }

    /**
     * Returns the text between the first '(' and the first ')', which holds the compass letters.
     */
    private String facing(Player p, float yaw) {
        p.teleport(new Location(world, 10, 64, -5, yaw, 0));
        String text = hud(p);
        return text.substring(text.indexOf('(') + 1, text.indexOf(')'));
    }

    @Test
    void showsEachPlayerOneColouredBarWithBalanceCoordsFacingTimeAndBiome() throws Exception {
        server.addVault(p -> balance);
        enable();
        Player p = join("Alex", 10, 64, -5);
        server.tick(5);
        BossBar bar = bar(p);
        // Balance 1234.5 shows as $1,234.50, position (10, 64, -5) as 10/64/-5, yaw 0 as S, and
        // the biome in title case.
        assertEquals("AURA | $1,234.50 | 10/64/-5 (S) | 06:00 | Plains", plain(bar.name()).strip());
        assertEquals("&6AURA &8| &6$&a1,234.50 &8| &f10/64/-5 (&6S&f) &8| &e06:00 &8| &aPlains ", legacy(bar));
        assertEquals(BossBar.Color.BLUE, bar.color());
        assertEquals(BossBar.Overlay.PROGRESS, bar.overlay());
        assertEquals(1.0f, bar.progress());
        server.tick(10);
        // After ten more ticks the bar is still equal to the one read before.
        assertEquals(bar, bar(p));
        world.setBiome(10, 64, -5, Biome.DARK_FOREST);
        assertTrue(hud(p).endsWith(" | Dark Forest"));
    }

    @Test
    void barSettingsAndColourTagsFollowTheConfig() throws Exception {
        configure("AuraHUD.update-interval-ticks", 1);
        // A value of 1.5 is expected as progress 1.0. Time colour "&k" and biome colour "" leave
        // those parts without a code, and with no economy the hex balance colour is followed by 0
        // ("&#ff5500" + "0").
        configure("AuraHUD.bossbar.value", 1.5);
        configure("AuraHUD.bossbar.color", "red");
        configure("AuraHUD.colors.brand", "&c");
        configure("AuraHUD.colors.balance", "#FF5500");
        configure("AuraHUD.colors.time", "&k");
        configure("AuraHUD.colors.biome", "");
        enable();
        Player p = join("Alex", 10, 64, -5);
        hud(p);
        assertEquals(BossBar.Color.RED, bar(p).color());
        assertEquals(1.0f, bar(p).progress());
        assertEquals("&cAURA &8| &6$&#ff55000 &8| &f10/64/-5 (&6S&f) &8| 06:00 | Plains ", legacy(bar(p)));

        // Progress -0.2 is expected as 0.0, and the unknown colour "rainbow" falls back to BLUE.
        configure("AuraHUD.bossbar.value", -0.2);
        reloadWith("AuraHUD.bossbar.color", "rainbow");
        hud(p);
        assertEquals(BossBar.Color.BLUE, bar(p).color());
        assertEquals(0.0f, bar(p).progress());
    }

    @Test
    void timeFacingAndBalanceFormats() throws Exception {
        configure("AuraHUD.update-interval-ticks", 1);
        server.addVault(p -> balance);
        enable();
        Player p = join("Alex", 10, 64, -5);
        // Time 0 reads 06:00, so 13500 ticks is 13.5 hours later plus 6, which gives 19:30. In 12h
        // format, 18000 is 24:00 and shows as 12:00 AM, while 6000 is noon and shows as 12:00 PM.
        world.setTime(13500);
        assertTrue(hud(p).contains("| 19:30 |"));
        reloadWith("AuraHUD.style.time-format", "12h");
        world.setTime(0);
        assertTrue(hud(p).contains("| 6:00 AM |"));
        world.setTime(18000);
        assertTrue(hud(p).contains("| 12:00 AM |"));
        world.setTime(6000);
        assertTrue(hud(p).contains("| 12:00 PM |"));

        // Eight 45-degree sectors centred on the compass points: the boundary 22.5 already belongs
        // to SW, 337.4 is still SE, and 337.5 wraps back to S.
        assertEquals("E", facing(p, -90));
        assertEquals("S", facing(p, 22.4f));
        assertEquals("SW", facing(p, 22.5f));
        assertEquals("N", facing(p, 180));
        assertEquals("SE", facing(p, 337.4f));
        assertEquals("S", facing(p, 337.5f));

        // A whole balance drops the decimals unless economy-decimals is on. A fractional one keeps
        // two decimals even with decimals off, and use-commas false removes the grouping.
        balance = 1234.0;
        assertTrue(hud(p).startsWith("AURA | $1,234 |"));
        reloadWith("AuraHUD.style.economy-decimals", true);
        assertTrue(hud(p).startsWith("AURA | $1,234.00 |"));
        balance = 1234.5;
        configure("AuraHUD.style.economy-decimals", false);
        reloadWith("AuraHUD.style.economy-use-commas", false);
        assertTrue(hud(p).startsWith("AURA | $1234.50 |"));
    }

    @Test
    void withoutVaultTheBalanceIsZeroAndPlaceholdersAreFilledBeforeParsing() throws Exception {
        configure("AuraHUD.update-interval-ticks", 1);
        // The test expansion returns "<red>" plus its argument. The expected "&chi" shows the
        // placeholder is replaced before colour tags are parsed, and with no economy the balance
        // is a green 0.
        configure("AuraHUD.layout", "{balance} %t_hi%");
        server.addPlaceholderApi();
        enable();
        new PlaceholderExpansion() {
            public String getIdentifier() { return "t"; }
            public String getAuthor() { return ""; }
            public String getVersion() { return ""; }
            public String onPlaceholderRequest(Player p, String s) { return "<red>" + s; }
        }.register();
        Player p = join("Alex", 10, 64, -5);
        assertEquals("0 hi", hud(p));
        assertEquals("&a0 &chi", legacy(bar(p)));
    }

    /**
     * /aurahud hides the bar at once and later ticks do not bring it back. The hidden state
     * survives a plugin restart. With AuraHUD.enabled false no bar appears even after the command
     * reports ENABLED.
     */
    @Test
    void auraHudHidesAndShowsAtOnceRemembersAcrossRestartsAndTheSwitchHidesEveryBar() throws Exception {
        enable();
        Player p = join("Alex", 10, 64, -5);
        server.tick(5);
        server.dispatch(p, "/aurahud");
        assertEquals("AuraHUD has been DISABLED.", last(p.messages));
        assertTrue(p.bossBars.isEmpty());
        server.tick(10);
        assertTrue(p.bossBars.isEmpty());
        server.dispatch(p, "/aurahud");
        assertEquals("AuraHUD has been ENABLED.", last(p.messages));
        bar(p);

        server.dispatch(p, "/aurahud");
        server.disablePlugin(plugin);
        enable();
        server.tick(10);
        assertTrue(p.bossBars.isEmpty());
        server.dispatch(p, "/aurahud");
        bar(p);

        reloadWith("AuraHUD.enabled", false);
        assertTrue(p.bossBars.isEmpty());
        server.dispatch(p, "/aurahud");
        server.dispatch(p, "/aurahud");
        assertEquals("AuraHUD has been ENABLED.", last(p.messages));
        server.tick(10);
        assertTrue(p.bossBars.isEmpty());
    }
}
