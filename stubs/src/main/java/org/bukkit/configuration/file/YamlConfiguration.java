/* Stand-in for Paper's YamlConfiguration: a FileConfiguration kept as YAML through SnakeYAML. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    public YamlConfiguration() {
        this(new LinkedHashMap<>(), null);
    }

    public YamlConfiguration(Map<String, Object> map, ConfigurationSection defaults) {
        super(map, defaults);
    }

    /**
     * Parses YAML text; empty text gives an empty map.
     */
    public static Map<String, Object> parse(String text) {
        Map<String, Object> map = new Yaml().load(text);
        return map == null ? new LinkedHashMap<>() : map;
    }

    /**
     * A missing or unreadable file gives an empty configuration and, when unreadable, a log line.
     */
    public static YamlConfiguration loadConfiguration(File file) {
        try {
            return new YamlConfiguration(file.exists() ? parse(Files.readString(file.toPath())) : new LinkedHashMap<>(), null);
        } catch (IOException | RuntimeException e) {
            Logger.getLogger("Minecraft").severe("Cannot load " + file + ": " + e.getMessage());
            return new YamlConfiguration();
        }
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(map);
    }
}
