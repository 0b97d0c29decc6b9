/*
 * Stand-in for Paper's HumanEntity: a player's body, with an inventory, the item on the cursor,
 * an open view (opening fires InventoryOpenEvent, closing InventoryCloseEvent), a bed and a game
 * mode.
 */
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.type.Bed;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends LivingEntity implements InventoryHolder {
    private final PlayerInventory inventory = new PlayerInventory(this);
    private ItemStack cursor = new ItemStack(Material.AIR);
    private InventoryView openView;
    private GameMode gameMode = GameMode.SURVIVAL;
    private Location bedLocation;
    private boolean sleeping;

    public HumanEntity(EntityType type, Location location) {
        super(type, location);
    }

    @Override
    public PlayerInventory getInventory() { return inventory; }
    public ItemStack getItemOnCursor() { return cursor; }
    public void setItemOnCursor(ItemStack item) { cursor = item == null ? new ItemStack(Material.AIR) : item; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }
    public boolean isSleeping() { return sleeping; }
    public Location getBedLocation() { return bedLocation; }

    /**
     * The open view: the player's own inventory when no other is open.
     */
    public InventoryView getOpenInventory() {
        return openView != null ? openView : new InventoryView(inventory, inventory, this);
    }

    public InventoryView openInventory(Inventory top) {
        if (openView != null) closeInventory();
        InventoryView view = new InventoryView(top, inventory, this);
        InventoryOpenEvent event = new InventoryOpenEvent(view);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return null;
        openView = view;
        return view;
    }

    public void closeInventory() {
        if (openView == null) return;
        InventoryView view = openView;
        openView = null;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
    }

    /**
     * Lies down at the location, which must hold a bed, as in Paper; elsewhere returns false.
     */
    public boolean sleep(Location location, boolean force) {
        if (!(location.getBlock().getBlockData() instanceof Bed)) return false;
        bedLocation = location.clone();
        sleeping = true;
        return true;
    }

    public void wakeup(boolean setSpawnLocation) {
        sleeping = false;
    }
}
