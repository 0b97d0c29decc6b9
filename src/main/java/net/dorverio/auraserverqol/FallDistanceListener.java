/*
 * Sets each player's safe fall distance attribute base value from config, or to 3.0 when the
 * feature is disabled. reloadSettings caches the settings and reapplies them to everyone online,
 * and the join handler applies the same cached values to each player who joins.
 */
package net.dorverio.auraserverqol;

import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class FallDistanceListener implements Listener {

    private final AuraServerQoL plugin;
    private boolean enabled;
    double safeDistance;

    public FallDistanceListener(AuraServerQoL plugin) {
        this.plugin = plugin;
        reloadSettings();
    }

    public void reloadSettings() {
        FileConfiguration config = plugin.getConfig();
        this.enabled = config.getBoolean("AuraFallDistance.enabled", true);
        this.safeDistance = config.getDouble("AuraFallDistance.safe-distance", 3.0);

        // Reapplying here makes a reload take effect immediately for players already on the
        // server.
        for (Player player : Bukkit.getOnlinePlayers()) {
            applyFallDistance(player);
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        applyFallDistance(event.getPlayer());
    }

    private void applyFallDistance(Player player) {
        AttributeInstance attr = player.getAttribute(Attribute.SAFE_FALL_DISTANCE);
        // Players without this attribute are skipped. Only the base value changes, so modifiers
        // from other sources still apply on top of it.
        if (attr != null) {
            if (enabled) {
                attr.setBaseValue(safeDistance);
            } else {
                // Reset to the vanilla default
                attr.setBaseValue(3.0);
            }
        }
    }
}
