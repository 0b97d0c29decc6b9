/*
 * PlaceholderAPI expansion under the identifier auraserverqol, with author and version taken from
 * the plug-in's description. %auraserverqol_afk% gives [AFK] for a player AfkManager reports as
 * AFK and an empty string otherwise; any other name is left unknown (null).
 */
package net.dorverio.auraserverqol;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class AuraPlaceholderExpansion extends PlaceholderExpansion {

    private final AuraServerQoL plugin;
    private final AfkManager afkManager;

    public AuraPlaceholderExpansion(AuraServerQoL plugin, AfkManager afkManager) {
        this.plugin = plugin;
        this.afkManager = afkManager;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "auraserverqol";
    }

    @Override
    public @NotNull String getAuthor() {
        return String.join(", ", plugin.getDescription().getAuthors());
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public String onPlaceholderRequest(Player player, @NotNull String params) {
        if (!params.equals("afk")) return null;
        return player != null && afkManager.isAfk(player, player.isSleeping()) ? "[AFK]" : "";
    }
}
