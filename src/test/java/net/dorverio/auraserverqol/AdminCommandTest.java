/*
 * Runs /auraserverqol on a simulated server. An op's reload must carry two edited config values
 * through to the HUD brand text and the safe fall distance attribute. A player without
 * auraserverqol.admin must be refused and keep the defaults. It also checks the usage reply for an
 * unknown subcommand and tab completion of the first argument.
 */
package net.dorverio.auraserverqol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class AdminCommandTest extends ServerHarness {

    /**
     * Reads the plain text of the player's first boss bar; next() throws if the player has no bar.
     */
    private String hud(Player player) {
        return plain(player.bossBars.iterator().next().name());
    }

    /**
     * Both values differ from the defaults asserted below (AURA brand, 3.0 blocks), so each test
     * can tell whether a reload took effect.
     */
    private void editConfig() throws Exception {
        configure("AuraHUD.style.brand-text", "TEST");
        configure("AuraFallDistance.safe-distance", 5.0);
    }

    @Test
    void reloadAppliesTheEditedConfigToEveryComponent() throws Exception {
        enable();
        Player op = joinOp("Alex", 0.5, 64, 0.5);
        editConfig();
        server.dispatch(op, "/auraserverqol reload");
        assertEquals("AuraServerQoL configuration reloaded.", last(op.messages));
        // Gives the HUD timer time to redraw the bar before its text is read.
        server.tick(5);
        assertTrue(hud(op).startsWith("TEST "), hud(op));
        assertEquals(5.0, op.getAttribute(Attribute.SAFE_FALL_DISTANCE).getBaseValue());
    }

    @Test
    void refusesNonAdminsAndOffersTheSubcommands() throws Exception {
        enable();
        Player player = join("Sam", 0.5, 64, 0.5);
        editConfig();
        server.dispatch(player, "/auraserverqol reload");
        assertEquals("You do not have permission to use this command.", last(player.messages));
        server.tick(5);
        assertTrue(hud(player).startsWith("AURA "), hud(player));
        assertEquals(3.0, player.getAttribute(Attribute.SAFE_FALL_DISTANCE).getBaseValue());

        player.addPermission("auraserverqol.admin");
        server.dispatch(player, "/auraserverqol help");
        assertEquals("Usage: /auraserverqol <reload|version>", last(player.messages));
        assertEquals(List.of("reload", "version"), server.tabComplete(player, "/auraserverqol "));
        // The typed prefix is lowercased before matching, so VE still offers version; a second
        // argument gets an empty list.
        assertEquals(List.of("version"), server.tabComplete(player, "/auraserverqol VE"));
        assertEquals(List.of(), server.tabComplete(player, "/auraserverqol reload "));
    }
}
