// Stand-in for the Paper API (org.bukkit.configuration.ConfigurationSection): nested maps reached by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A class with no default values, unlike Bukkit's interface, whose getters can fall back to
 * defaults set on the root; here a fallback comes only from the def argument.
 */
public class ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Object get(final String path) {
        int dot = path.indexOf('.');
        if (dot < 0) return this.values.get(path);
        return this.values.get(path.substring(0, dot)) instanceof ConfigurationSection child ? child.get(path.substring(dot + 1)) : null;
    }

    /** A map is stored as a section; null removes the path. */
    public void set(final String path, final Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            Object child = this.values.get(path.substring(0, dot));
            // Runs for a null value too, so removing a path under a missing section creates that
            // section, where Bukkit returns without creating it.
            if (!(child instanceof ConfigurationSection)) this.values.put(path.substring(0, dot), child = new ConfigurationSection());
            ((ConfigurationSection) child).set(path.substring(dot + 1), value);
        } else if (value == null) {
            this.values.remove(path);
        } else if (value instanceof Map<?, ?> map) {
            ConfigurationSection section = new ConfigurationSection();
            map.forEach((key, entry) -> section.set(String.valueOf(key), entry));
            this.values.put(path, section);
        } else {
            this.values.put(path, value);
        }
    }

    public boolean contains(final String path) {
        return get(path) != null;
    }

    public Set<String> getKeys(final boolean deep) {
        return getValues(deep).keySet();
    }

    /** With deep, a section is listed and so is every path below it. */
    public Map<String, Object> getValues(final boolean deep) {
        Map<String, Object> result = new LinkedHashMap<>();
        this.values.forEach((key, value) -> {
            result.put(key, value);
            if (deep && value instanceof ConfigurationSection child) child.getValues(true).forEach((path, inner) -> result.put(key + "." + path, inner));
        });
        return result;
    }

    public boolean isConfigurationSection(final String path) {
        return get(path) instanceof ConfigurationSection;
    }

    public ConfigurationSection getConfigurationSection(final String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public boolean isString(final String path) {
        return get(path) instanceof String;
    }

    public String getString(final String path) {
        return getString(path, null);
    }

    public String getString(final String path, final String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public int getInt(final String path, final int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public double getDouble(final String path, final double def) {
        return get(path) instanceof Number number ? number.doubleValue() : def;
    }

    public boolean getBoolean(final String path, final boolean def) {
        return get(path) instanceof Boolean bool ? bool : def;
    }

    public boolean isList(final String path) {
        return get(path) instanceof List;
    }

    public List<String> getStringList(final String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object value : list) if (value != null && !(value instanceof Map || value instanceof List)) result.add(value.toString());
        }
        return result;
    }
}
