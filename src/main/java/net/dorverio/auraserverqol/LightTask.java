/*
 * Fakes dynamic lighting by sending nearby clients a client-side LIGHT block where a light source
 * is held or lies dropped; the world itself is never changed. Each run first places, moves or
 * removes one light per online player. It then does the same for player-dropped light items within
 * 32 blocks of some player. Finally it removes the lights of tracked items that were not seen in
 * this run, and forgets drops older than 30 seconds. The drop and pickup handlers fill and empty
 * the tracked-item set and drop times. A light is moved or removed by resending the real block at
 * its old spot.
 */
package net.dorverio.auraserverqol;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Waterlogged;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class LightTask extends BukkitRunnable implements Listener {

    private final AuraServerQoL plugin;
    private final UserDataManager userDataManager;
    private final LightManager lightManager;
    /**
     * Maps each player UUID to the block clients currently see as that player's light. An entry
     * means that spot must be restored before the light moves or stops.
     */
    private final Map<UUID, Location> lastLitLocations = new HashMap<>();

    /**
     * Only items in this set get light. The set is filled only by onPlayerDropItem, so items that
     * appear any other way stay dark.
     */
    private final Set<UUID> playerDroppedItems = new HashSet<>();
    private final Map<UUID, Location> lastLitItemLocations = new HashMap<>();
    private final Map<UUID, Long> itemDropTimestamps = new HashMap<>();

    private boolean dynamicLightingEnabled;

    public LightTask(AuraServerQoL plugin, UserDataManager userDataManager, LightManager lightManager) {
        this.plugin = plugin;
        this.userDataManager = userDataManager;
        this.lightManager = lightManager;
        reloadSettings();
    }

    public void reloadSettings() {
        this.dynamicLightingEnabled = plugin.getConfig().getBoolean("AuraDynamicLighting.enabled", true);
    }

    @Override
    public void run() {
        // With the feature off, every run removes all player and item lights and forgets tracked
        // drops. Turning the flag off at runtime therefore clears what clients see.
        if (!dynamicLightingEnabled) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                cleanupLight(player);
            }
            cleanupAllItemLights();
            return;
        }

        for (Player player : Bukkit.getOnlinePlayers()) {
            UUID uuid = player.getUniqueId();

            if (!userDataManager.isLightingEnabled(player)) {
                cleanupLight(player);
                continue;
            }

            int lightLevel = lightManager.getEmittedLightLevel(player);

            if (lightLevel <= 0) {
                cleanupLight(player);
                continue;
            }

            Block targetBlock = findValidLightBlock(player.getEyeLocation());

            if (targetBlock == null) {
                cleanupLight(player);
                continue;
            }

            Location targetLoc = targetBlock.getLocation();
            Location lastLoc = lastLitLocations.get(uuid);

            // The old spot is restored only when the target block changed; if the target is the
            // same block, the light is simply sent again.
            if (lastLoc != null && !lastLoc.equals(targetLoc)) {
                restoreRealBlock(lastLoc);
            }

            BlockData lightData = lightManager.getLightBlockData(lightLevel);

            if (lightData != null) {
                sendBlockUpdateToNearby(targetLoc, lightData);
                lastLitLocations.put(uuid, targetLoc);
            } else {
                cleanupLight(player);
            }
        }

        long currentTime = System.currentTimeMillis();
        Set<UUID> activeItemUuids = new HashSet<>();

        for (Player player : Bukkit.getOnlinePlayers()) {
            // Each player scans a box reaching 32 blocks each way. An item near two players is
            // processed once per player in the same run.
            for (Entity entity : player.getNearbyEntities(32, 32, 32)) {
                if (entity instanceof Item droppedItem) {
                    UUID itemUuid = droppedItem.getUniqueId();

                    if (!playerDroppedItems.contains(itemUuid)) continue;

                    int lightLevel = lightManager.getEmittedLightLevel(droppedItem.getItemStack());
                    if (lightLevel <= 0) {
                        cleanupItemLight(itemUuid);
                        continue;
                    }

                    // Dropped light sources burn out after 30 seconds
                    long dropTime = itemDropTimestamps.getOrDefault(itemUuid, currentTime);
                    // A missing timestamp counts as dropped now, giving 0 elapsed. Past 30000 ms,
                    // the item gives off smoke and a sound once and leaves tracking, so from then
                    // on it is a plain item.
                    if (currentTime - dropTime > 30000) {
                        Location extLoc = droppedItem.getLocation();
                        if (extLoc.getWorld() != null) {
                            extLoc.getWorld().playSound(extLoc, Sound.BLOCK_FIRE_EXTINGUISH, 0.4f, 1.2f);
                            extLoc.getWorld().spawnParticle(Particle.SMOKE,
                                    extLoc.clone().add(0, 0.2, 0), 8, 0.1, 0.1, 0.1, 0.01);
                        }
                        cleanupItemLight(itemUuid);
                        playerDroppedItems.remove(itemUuid);
                        itemDropTimestamps.remove(itemUuid);
                        continue;
                    }

                    activeItemUuids.add(itemUuid);
                    Block targetBlock = findValidLightBlock(droppedItem.getLocation());

                    if (targetBlock == null) {
                        cleanupItemLight(itemUuid);
                        continue;
                    }

                    Location targetLoc = targetBlock.getLocation();
                    Location lastLoc = lastLitItemLocations.get(itemUuid);

                    if (lastLoc != null && !lastLoc.equals(targetLoc)) {
                        restoreRealBlock(lastLoc);
                    }

                    BlockData lightData = lightManager.getLightBlockData(lightLevel);

                    if (lightData != null) {
                        sendBlockUpdateToNearby(targetLoc, lightData);
                        lastLitItemLocations.put(itemUuid, targetLoc);
                    } else {
                        cleanupItemLight(itemUuid);
                    }
                }
            }
        }

        // Tracked items no longer near any player lose their fake light here. They stay in
        // playerDroppedItems, so an item found near a player again within its 30 seconds is lit
        // again. The key set is copied because cleanupItemLight removes entries from the map.
        Set<UUID> trackedItems = new HashSet<>(lastLitItemLocations.keySet());
        for (UUID uuid : trackedItems) {
            if (!activeItemUuids.contains(uuid)) {
                cleanupItemLight(uuid);
            }
        }
        // Drops past their 30 seconds are forgotten even when no player came near, so items that
        // despawned or merged do not stay tracked.
        itemDropTimestamps.values().removeIf(dropTime -> currentTime - dropTime > 30000);
        playerDroppedItems.retainAll(itemDropTimestamps.keySet());
    }

    @EventHandler
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        // While the feature is off, drops are not recorded, so those items stay dark even after it
        // is turned back on.
        if (!dynamicLightingEnabled) return;
        Item item = event.getItemDrop();
        if (lightManager.getEmittedLightLevel(item.getItemStack()) > 0) {
            UUID uuid = item.getUniqueId();
            playerDroppedItems.add(uuid);
            itemDropTimestamps.put(uuid, System.currentTimeMillis());
        }
    }

    @EventHandler
    public void onEntityPickupItem(EntityPickupItemEvent event) {
        // Runs for any entity that picks up an item, not only players. Clearing an item that was
        // never tracked does nothing.
        Item item = event.getItem();
        UUID uuid = item.getUniqueId();
        cleanupItemLight(uuid);
        playerDroppedItems.remove(uuid);
        itemDropTimestamps.remove(uuid);
    }

    private void cleanupItemLight(UUID uuid) {
        Location oldLoc = lastLitItemLocations.remove(uuid);
        if (oldLoc != null) {
            restoreRealBlock(oldLoc);
        }
    }

    private void cleanupAllItemLights() {
        for (UUID uuid : new HashSet<>(lastLitItemLocations.keySet())) {
            cleanupItemLight(uuid);
        }
        lastLitItemLocations.clear();
        playerDroppedItems.clear();
        itemDropTimestamps.clear();
    }

    /**
     * Returns null at once when the starting block is water, lava, powder snow or waterlogged,
     * without trying neighbours. Otherwise it returns the block itself, or else the first usable
     * block in the 3x3 ring at the same height. The ring is scanned with x from -1 to 1 outer and
     * z from -1 to 1 inner.
     */
    private Block findValidLightBlock(Location loc) {
        Block block = loc.getBlock();
        Material type = block.getType();

        if (type == Material.WATER || type == Material.LAVA || type == Material.POWDER_SNOW ||
                (block.getBlockData() instanceof Waterlogged w && w.isWaterlogged())) {
            return null;
        }

        if (canPlaceLight(block)) return block;

        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                Block surrounding = loc.clone().add(x, 0, z).getBlock();
                if (canPlaceLight(surrounding)) return surrounding;
            }
        }

        return null;
    }

    private boolean canPlaceLight(Block block) {
        Material type = block.getType();

        if (type == Material.WATER || type == Material.LAVA || type == Material.POWDER_SNOW) {
            return false;
        }

        if (block.getBlockData() instanceof Waterlogged w && w.isWaterlogged()) {
            return false;
        }

        // Matched by substring of the material name, so for example WALL_TORCH and OAK_WALL_SIGN
        // are also rejected.
        String name = type.name();
        if (name.contains("TORCH") || name.contains("SIGN") || name.contains("BANNER") ||
                name.contains("BUTTON") || name.contains("LEVER") || name.contains("PRESSURE_PLATE") ||
                name.contains("RAIL") || name.contains("LADDER") || name.contains("FIRE") ||
                name.contains("CAMPFIRE")) {
            return false;
        }

        // Air, an existing LIGHT block, or any passable block can take the fake light; solid
        // blocks never can.
        return type.isAir() || type == Material.LIGHT || block.isPassable();
    }

    private void restoreRealBlock(Location loc) {
        // Reads the live server block, so clients get the current state even if the block changed
        // while it was shown as light.
        BlockData realData = loc.getBlock().getBlockData();
        sendBlockUpdateToNearby(loc, realData);
    }

    private void sendBlockUpdateToNearby(Location loc, BlockData blockData) {
        if (loc.getWorld() == null) return;
        // 1024 = 32 blocks squared
        for (Player nearby : loc.getWorld().getPlayers()) {
            if (nearby.getLocation().distanceSquared(loc) <= 1024) {
                nearby.sendBlockChange(loc, blockData);
            }
        }
    }

    /**
     * Does nothing for a player with no recorded light.
     */
    public void cleanupLight(Player player) {
        UUID uuid = player.getUniqueId();
        Location oldLoc = lastLitLocations.remove(uuid);
        if (oldLoc != null) {
            restoreRealBlock(oldLoc);
        }
    }
}
