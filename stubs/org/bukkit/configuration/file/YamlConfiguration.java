// Stand-in for the Paper API (org.bukkit.configuration.file.YamlConfiguration), read and written with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends ConfigurationSection {
    /** A missing file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(final File file) {
        try (Reader reader = new FileReader(file)) {
            return loadConfiguration(reader);
        } catch (FileNotFoundException exception) {
            return new YamlConfiguration();
        } catch (IOException exception) {
            // Bukkit logs a read failure and returns the configuration; this stub throws instead,
            // and a YAML syntax error also escapes as SnakeYAML's exception.
            throw new IllegalStateException(exception);
        }
    }

    public static YamlConfiguration loadConfiguration(final Reader reader) {
        YamlConfiguration configuration = new YamlConfiguration();
        if (new Yaml().load(reader) instanceof Map<?, ?> map) map.forEach((key, value) -> configuration.set(String.valueOf(key), value));
        return configuration;
    }

    public void save(final File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(options).dump(plain(this)));
    }

    private static Object plain(final Object value) {
        if (!(value instanceof ConfigurationSection section)) return value;
        Map<String, Object> map = new LinkedHashMap<>();
        section.getValues(false).forEach((key, inner) -> map.put(key, plain(inner)));
        return map;
    }
}
