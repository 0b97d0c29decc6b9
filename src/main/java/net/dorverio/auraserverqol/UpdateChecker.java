/*
 * Reads the latest published version once, off the main thread, as plain text from
 * AuraUpdateChecker.url ({slug} replaced), and compares it with the running version number by
 * number. A newer release is logged, remembered for /auraserverqol version, and announced to
 * players with auraserverqol.admin when they join. A failed request is logged once and changes
 * nothing else.
 */
package net.dorverio.auraserverqol;

import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class UpdateChecker implements Listener {

    /**
     * Written by the async check; latestVersion is set before updateAvailable, so a reader that
     * sees the flag also sees the version.
     */
    private volatile String latestVersion;
    private volatile boolean updateAvailable;

    public UpdateChecker(AuraServerQoL plugin, String slug) {
        if (!plugin.getConfig().getBoolean("AuraUpdateChecker.enabled", true)) return;
        String url = plugin.getConfig()
                .getString("AuraUpdateChecker.url", "https://hangar.papermc.io/api/v1/projects/{slug}/latestrelease")
                .replace("{slug}", slug);
        String current = plugin.getDescription().getVersion();

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // An HTTP error status throws from openStream, so it is handled as a failed request.
            try (InputStream in = URI.create(url).toURL().openStream()) {
                String latest = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                latestVersion = latest;
                if (isNewer(latest, current)) {
                    updateAvailable = true;
                    plugin.getLogger().info("A new version of AuraServerQoL is available: " + latest + " (running " + current + ").");
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Could not check for updates: " + e);
            }
        });
    }

    /**
     * Compares dot-separated numbers from the left; a missing or non-numeric part counts as 0, so
     * 1.10 is newer than 1.9 and 1.2 equals 1.2.0.
     */
    private static boolean isNewer(String latest, String current) {
        String[] a = latest.split("\\.");
        String[] b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parsePart(a[i]) : 0;
            int y = i < b.length ? parsePart(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    private static int parsePart(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if (updateAvailable && player.hasPermission("auraserverqol.admin")) {
            player.sendMessage(Component.text("A new version of AuraServerQoL is available: ", NamedTextColor.GRAY)
                    .append(Component.text(latestVersion, NamedTextColor.GREEN))
                    .append(Component.text(".", NamedTextColor.GRAY)));
        }
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }
}
