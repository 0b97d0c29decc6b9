/*
 * Breaks a player's held or off-hand tool in the test server and checks which spare tool was moved
 * into the emptied slot and which slot it left. breakHeld follows the game's break sequence, fill
 * sets up inventories from slot and material pairs, and type reads a slot back. The tests cover
 * the per-player /auratoolbreak switch surviving a plug-in restart, and the choice of spare with
 * and without prioritize-same-tool-type.
 */
package net.dorverio.auraserverqol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

import static org.bukkit.Material.*;

class ToolReplacementTest extends ServerHarness {

    /** The held tool breaks: the event fires, the game empties the slot, a tick passes. */
    private void breakHeld(Player p) {
        PlayerInventory inv = p.getInventory();
        // The event goes out while the tool is still in the hand, and checks run only after the
        // tick, so the tests see any swap made once the slot has been emptied.
        server.callEvent(new PlayerItemBreakEvent(p, inv.getItemInMainHand()));
        inv.setItemInMainHand(null);
        server.tick(1);
    }

    /**
     * Reads slot and material pairs: fill(p, 0, IRON_PICKAXE, 20, STONE_PICKAXE) puts one of each
     * in slots 0 and 20, replacing what was there; an odd count or a swapped pair throws.
     */
    private PlayerInventory fill(Player p, Object... slotsAndTypes) {
        PlayerInventory inv = p.getInventory();
        for (int i = 0; i < slotsAndTypes.length; i += 2) {
            inv.setItem((Integer) slotsAndTypes[i], new ItemStack((Material) slotsAndTypes[i + 1]));
        }
        return inv;
    }

    private Material type(PlayerInventory inv, int slot) {
        ItemStack item = inv.getItem(slot);
        return item == null ? null : item.getType();
    }

    @Test
    void brokenPickaxeIsReplacedAndAuraToolBreakSwitchesItPerPlayerAcrossARestart() throws Exception {
        enable();
        Player a = join("A", 0.5, 64, 0.5), b = join("B", 5.5, 64, 0.5);
        // No spare shares the broken iron pickaxe's material, so the best tier wins: the diamond
        // moves from slot 30 into slot 0.
        PlayerInventory inv = fill(a, 0, IRON_PICKAXE, 20, STONE_PICKAXE, 30, DIAMOND_PICKAXE);
        breakHeld(a);
        assertEquals(DIAMOND_PICKAXE, type(inv, 0));
        assertNull(inv.getItem(30));
        assertEquals("Auto-replaced with Diamond Pickaxe!", last(a.actionBars));

        server.dispatch(a, "/auratoolbreak");
        assertEquals("Auto Tool Replacement has been DISABLED.", last(a.messages));
        // A switched the feature off before the restart, so afterwards A's break leaves slot 0
        // empty, while B, never switched, still gets the stone axe.
        server.disablePlugin(plugin);
        enable();
        breakHeld(a);
        assertNull(inv.getItem(0));
        assertEquals(STONE_PICKAXE, type(inv, 20));
        PlayerInventory other = fill(b, 0, IRON_AXE, 9, STONE_AXE);
        breakHeld(b);
        assertEquals(STONE_AXE, type(other, 0));

        server.dispatch(a, "/auratoolbreak");
        assertEquals("Auto Tool Replacement has been ENABLED.", last(a.messages));
        fill(a, 0, IRON_PICKAXE);
        breakHeld(a);
        assertEquals(STONE_PICKAXE, type(inv, 0));
    }

    @Test
    void sameMaterialFirstThenBestTierOfTheNamedCategory() throws Exception {
        enable();
        Player a = join("A", 0.5, 64, 0.5);
        // With same material first, the spare iron pickaxe in slot 25 beats the higher-tier
        // diamond in slot 30.
        PlayerInventory inv = fill(a, 0, IRON_PICKAXE, 20, STONE_PICKAXE, 25, IRON_PICKAXE, 30, DIAMOND_PICKAXE);
        ItemMeta meta = inv.getItem(30).getItemMeta();
        meta.displayName(Component.text("Digger"));
        inv.getItem(30).setItemMeta(meta);
        breakHeld(a);
        assertEquals(IRON_PICKAXE, type(inv, 0));
        assertNull(inv.getItem(25));

        reloadWith("AuraToolBreakReplacement.prioritize-same-tool-type", false);
        fill(a, 25, IRON_PICKAXE);
        breakHeld(a);
        assertEquals(DIAMOND_PICKAXE, type(inv, 0));
        assertEquals("Auto-replaced with Digger!", last(a.actionBars));

        inv.setHeldItemSlot(4);
        // Slot 4 is now held; golden outranks wooden among the axes, and the netherite sword is a
        // different category, so it stays.
        fill(a, 4, IRON_AXE, 1, WOODEN_AXE, 2, NETHERITE_SWORD, 3, GOLDEN_AXE);
        breakHeld(a);
        assertEquals(GOLDEN_AXE, type(inv, 4));
        assertNull(inv.getItem(3));

        fill(a, 4, SHEARS, 5, SHEARS);
        breakHeld(a);
        assertNull(inv.getItem(4));
        assertEquals(SHEARS, type(inv, 5));

        fill(a, 4, BREAD, 40, IRON_SWORD);
        // Slot 40 is the off hand; this break takes the sword from slot 2 and leaves the main-hand
        // bread alone.
        server.callEvent(new PlayerItemBreakEvent(a, inv.getItemInOffHand()));
        inv.setItemInOffHand(null);
        server.tick(1);
        assertEquals(BREAD, type(inv, 4));
        assertEquals(NETHERITE_SWORD, type(inv, 40));
        assertNull(inv.getItem(2));
    }
}
