/*
 * Stand-in for Paper's ConfigurationSection: nested values addressed by dot-separated paths.
 * A typed read with a default gives the default when the value is missing or of another type,
 * as Paper does; a list read falls back to the defaults when the value is missing.
 */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    protected Map<String, Object> map;
    private ConfigurationSection defaults;

    protected ConfigurationSection(Map<String, Object> map, ConfigurationSection defaults) {
        this.map = map;
        this.defaults = defaults;
    }

    protected ConfigurationSection defaults() {
        return defaults;
    }

    public void setDefaults(ConfigurationSection defaults) {
        this.defaults = defaults;
    }

    @SuppressWarnings("unchecked")
    public Object get(String path) {
        // Reads only this section's map: a missing value gives null even when the defaults hold
        // one, while Paper falls back to them.
        Object value = map;
        for (String part : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> m)) return null;
            value = ((Map<String, Object>) m).get(part);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> at = map;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = at.get(parts[i]);
            if (!(next instanceof Map)) {
                if (value == null) return;
                next = new LinkedHashMap<String, Object>();
                at.put(parts[i], next);
            }
            at = (Map<String, Object>) next;
        }
        if (value == null) at.remove(parts[parts.length - 1]);
        else at.put(parts[parts.length - 1], value);
    }

    /**
     * The values as nested maps, live.
     */
    public Map<String, Object> getValues(boolean deep) {
        // deep is ignored and the live map is returned, so writing to it changes the
        // configuration; Paper returns a new map.
        return map;
    }

    public Set<String> getKeys(boolean deep) {
        // deep is ignored, so only top-level keys come back, live, while Paper's deep read also
        // lists nested paths.
        return map.keySet();
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        ConfigurationSection sub = defaults == null ? null : defaults.getConfigurationSection(path);
        return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value, sub) : null;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path) instanceof Number n ? n.longValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number n ? n.doubleValue() : def;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public List<String> getStringList(String path) {
        Object value = get(path);
        if (value == null && defaults != null) return defaults.getStringList(path);
        List<String> list = new ArrayList<>();
        if (value instanceof List<?> l) for (Object o : l) if (o != null && !(o instanceof Map)) list.add(o.toString());
        return list;
    }
}
