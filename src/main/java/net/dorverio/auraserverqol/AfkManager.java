/*
 * Decides who is AFK, for the HUD, the sleep vote and the placeholder. Each player's last
 * activity is kept in server ticks: joining and any move that changes position or facing count,
 * and quitting forgets the player. A player is AFK after timeout-seconds without activity, or at
 * once after setting it by hand with /auraafk; the next activity clears the hand-set state. A
 * sleeping player, or anyone while the feature is off, is never AFK.
 */
package net.dorverio.auraserverqol;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class AfkManager implements Listener {

    private final AuraServerQoL plugin;
    /**
     * Concurrent, because placeholders may be asked for off the main thread.
     */
    private final Map<UUID, Integer> lastActivity = new ConcurrentHashMap<>();
    private final Set<UUID> manualAfk = ConcurrentHashMap.newKeySet();

    private boolean enabled;
    private int timeoutTicks;

    public AfkManager(AuraServerQoL plugin) {
        this.plugin = plugin;
        reloadSettings();
    }

    public void reloadSettings() {
        this.enabled = plugin.getConfig().getBoolean("AuraAFK.enabled", true);
        this.timeoutTicks = plugin.getConfig().getInt("AuraAFK.timeout-seconds", 300) * 20;
    }

    public boolean isAfk(Player player, boolean sleeping) {
        if (!enabled || sleeping) return false;
        UUID uuid = player.getUniqueId();
        if (manualAfk.contains(uuid)) return true;
        // A player never recorded (online before the plug-in started) counts as active from now.
        int last = lastActivity.computeIfAbsent(uuid, k -> Bukkit.getCurrentTick());
        return Bukkit.getCurrentTick() - last >= timeoutTicks;
    }

    /**
     * Flips the hand-set state and returns the new one. Either way the idle clock restarts, so
     * leaving AFK by hand is not undone by the idle timeout.
     */
    public boolean toggleAfk(Player player) {
        UUID uuid = player.getUniqueId();
        lastActivity.put(uuid, Bukkit.getCurrentTick());
        if (manualAfk.remove(uuid)) return false;
        manualAfk.add(uuid);
        return true;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        lastActivity.put(event.getPlayer().getUniqueId(), Bukkit.getCurrentTick());
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Location from = event.getFrom();
        Location to = event.getTo();
        if (from.getX() == to.getX() && from.getY() == to.getY() && from.getZ() == to.getZ()
                && from.getYaw() == to.getYaw() && from.getPitch() == to.getPitch()) return;

        UUID uuid = event.getPlayer().getUniqueId();
        lastActivity.put(uuid, Bukkit.getCurrentTick());
        manualAfk.remove(uuid);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        lastActivity.remove(uuid);
        manualAfk.remove(uuid);
    }
}
