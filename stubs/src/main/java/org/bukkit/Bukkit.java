/* Stand-in for Paper's Bukkit: static access to the running server, here standin.StandInServer. */
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.StandInServer;

public final class Bukkit {
    private static StandInServer server;

    private Bukkit() {
    }

    /**
     * Replaces any server already set, whereas Bukkit's setServer throws once a server is set.
     */
    public static void setServer(StandInServer server) { Bukkit.server = server; }
    public static StandInServer getServer() { return server; }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static ServicesManager getServicesManager() { return server.getServicesManager(); }
    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static Player getPlayer(UUID id) { return server.getPlayer(id); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static List<World> getWorlds() { return server.getWorlds(); }
    public static int getCurrentTick() { return server.getCurrentTick(); }
    public static boolean isPrimaryThread() { return server.isPrimaryThread(); }
    public static void addRecipe(Recipe recipe) { server.addRecipe(recipe); }
    public static List<Recipe> getRecipesFor(ItemStack result) { return server.getRecipesFor(result); }
    public static BlockData createBlockData(Material material) { return material.createBlockData(); }

    /**
     * Takes any size, whereas Bukkit throws for a chest size that is not a multiple of 9.
     */
    public static Inventory createInventory(InventoryHolder holder, int size) {
        return new Inventory(holder, InventoryType.CHEST, size, null);
    }

    public static Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return new Inventory(holder, InventoryType.CHEST, size, title);
    }

    public static Inventory createInventory(InventoryHolder holder, InventoryType type) {
        return new Inventory(holder, type, type.getDefaultSize(), null);
    }
}
