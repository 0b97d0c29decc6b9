/*
 * Stand-in for Paper's JavaPlugin: a plug-in's data folder, logger, commands from plugin.yml and
 * config.yml (the jar's copy is the defaults). The host gives it these through init, then enables
 * and later disables it.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private boolean enabled;

    /**
     * The host's hook: hands the plug-in its server, description, data folder and log handler.
     */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder, Handler logHandler) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.logger = new Logger(description.getName(), null) { };
        logger.setUseParentHandlers(false);
        logger.addHandler(logHandler);
        // Only each command's usage is read, while Paper also takes its aliases, description and
        // permission from plugin.yml.
        description.getCommands().forEach((name, info) -> commands.put(name,
                new PluginCommand(name, info == null ? null : (String) info.get("usage"))));
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    @Override
    public boolean isEnabled() { return enabled; }
    @Override
    public String getName() { return description.getName(); }
    public Server getServer() { return server; }
    public PluginDescriptionFile getDescription() { return description; }
    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return logger; }
    /**
     * Looks up the exact name only, while Paper lowercases it and also tries it prefixed with the
     * plug-in's name, as in "name:command".
     */
    public PluginCommand getCommand(String name) { return commands.get(name); }
    public Map<String, PluginCommand> getCommands() { return commands; }

    public InputStream getResource(String name) {
        return getClass().getClassLoader().getResourceAsStream(name);
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        YamlConfiguration defaults = null;
        try (InputStream in = getResource("config.yml")) {
            if (in != null) defaults = new YamlConfiguration(YamlConfiguration.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)), null);
        } catch (IOException e) {
            logger.severe("Cannot read the default config.yml: " + e.getMessage());
        }
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        config.setDefaults(defaults);
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e.getMessage());
        }
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    public void saveResource(String path, boolean replace) {
        File out = new File(dataFolder, path);
        try (InputStream in = getResource(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            // An existing file is skipped silently here, while Paper logs a warning that it
            // already exists.
            if (out.exists() && !replace) return;
            out.getParentFile().mkdirs();
            Files.write(out.toPath(), in.readAllBytes());
        } catch (IOException e) {
            logger.severe("Could not save " + out + ": " + e.getMessage());
        }
    }
}
