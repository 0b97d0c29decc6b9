/*
 * Stores which players have switched off each of four per-player features, persisted in
 * userprefs.yml in the plugin's data folder. Each feature is a set of UUIDs where membership means
 * disabled, so unknown players default to enabled. The constructor creates and loads the file,
 * each toggle flips membership and immediately rewrites all four lists, and loadData reads them
 * back as string lists.
 */
package net.dorverio.auraserverqol;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class UserDataManager {

    private final AuraServerQoL plugin;
    private File file;
    private FileConfiguration config;

    private final HashSet<UUID> disabledLighting = new HashSet<>();
    private final HashSet<UUID> disabledToolReplacement = new HashSet<>();
    private final HashSet<UUID> disabledSorting = new HashSet<>();
    private final HashSet<UUID> disabledHud = new HashSet<>();

    public UserDataManager(AuraServerQoL plugin) {
        this.plugin = plugin;
        setupFile();
    }

    /**
     * A missing folder and file are created first; if that fails the error is only logged and
     * loading still goes ahead.
     */
    private void setupFile() {
        file = new File(plugin.getDataFolder(), "userprefs.yml");
        if (!file.exists()) {
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create userprefs.yml!");
            }
        }
        config = YamlConfiguration.loadConfiguration(file);
        loadData();
    }

    /**
     * Entries that are not valid UUID strings are skipped silently rather than aborting the load.
     */
    public void loadData() {
        disabledLighting.clear();
        disabledToolReplacement.clear();
        disabledSorting.clear();
        
        List<String> savedLighting = config.getStringList("disabled-lighting");
        for (String uuidStr : savedLighting) {
            try {
                disabledLighting.add(UUID.fromString(uuidStr));
            } catch (IllegalArgumentException ignored) {}
        }

        List<String> savedTools = config.getStringList("disabled-tool-replacement");
        for (String uuidStr : savedTools) {
            try {
                disabledToolReplacement.add(UUID.fromString(uuidStr));
            } catch (IllegalArgumentException ignored) {}
        }

        List<String> savedSorting = config.getStringList("disabled-sorting");
        for (String uuidStr : savedSorting) {
            try {
                disabledSorting.add(UUID.fromString(uuidStr));
            } catch (IllegalArgumentException ignored) {}
        }

        List<String> savedHud = config.getStringList("disabled-hud");
        for (String uuidStr : savedHud) {
            try {
                disabledHud.add(UUID.fromString(uuidStr));
            } catch (IllegalArgumentException ignored) {}
        }
    }

    /**
     * All four sets are written on every save, each as a list of UUID strings, replacing what the
     * file held under those keys.
     */
    public void saveData() {
        // Store the UUID sets as string lists
        config.set("disabled-lighting", disabledLighting.stream().map(UUID::toString).toList());
        config.set("disabled-tool-replacement", disabledToolReplacement.stream().map(UUID::toString).toList());
        config.set("disabled-sorting", disabledSorting.stream().map(UUID::toString).toList());
        config.set("disabled-hud", disabledHud.stream().map(UUID::toString).toList());
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save userprefs.yml!");
        }
    }

    public boolean isLightingEnabled(Player player) {
        // Defaults to ENABLED (true) if they are NOT in the disabled set
        return !disabledLighting.contains(player.getUniqueId());
    }

    /**
     * Each toggle flips membership, so calling it twice returns to the original setting, and it
     * saves to disk straight away, once per toggle.
     */
    public void toggleLighting(Player player) {
        UUID uuid = player.getUniqueId();
        if (disabledLighting.contains(uuid)) {
            disabledLighting.remove(uuid);
        } else {
            disabledLighting.add(uuid);
        }
        saveData();
    }

    public boolean isToolReplacementEnabled(Player player) {
        return !disabledToolReplacement.contains(player.getUniqueId());
    }

    public void toggleToolReplacement(Player player) {
        UUID uuid = player.getUniqueId();
        if (disabledToolReplacement.contains(uuid)) {
            disabledToolReplacement.remove(uuid);
        } else {
            disabledToolReplacement.add(uuid);
        }
        saveData();
    }

    public boolean isSortingEnabled(Player player) {
        return !disabledSorting.contains(player.getUniqueId());
    }

    public boolean isHudEnabled(Player player) {
        return !disabledHud.contains(player.getUniqueId());
    }

    public void toggleHud(Player player) {
        UUID uuid = player.getUniqueId();
        if (disabledHud.contains(uuid)) {
            disabledHud.remove(uuid);
        } else {
            disabledHud.add(uuid);
        }
        saveData();
    }

    public void toggleSorting(Player player) {
        UUID uuid = player.getUniqueId();
        if (disabledSorting.contains(uuid)) {
            disabledSorting.remove(uuid);
        } else {
            disabledSorting.add(uuid);
        }
        saveData();
    }
}
