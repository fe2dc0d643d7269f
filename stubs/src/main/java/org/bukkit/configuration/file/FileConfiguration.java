// A stand-in for a plugin's config.yml as read by SnakeYAML; top-level keys only.
package org.bukkit.configuration.file;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FileConfiguration {
    public final Map<String, Object> values;

    /** An empty file reads as null, which gives an empty config. */
    public FileConfiguration(Map<String, Object> values) {
        this.values = values != null ? values : new HashMap<>();
    }

    public boolean getBoolean(String path, boolean def) {
        return values.get(path) instanceof Boolean value ? value : def;
    }

    public String getString(String path, String def) {
        return values.get(path) instanceof String value ? value : def;
    }

    public List<String> getStringList(String path) {
        if (values.get(path) instanceof List<?> list) {
            return list.stream().filter(Objects::nonNull).map(String::valueOf).toList();
        }
        return List.of();
    }

    public void set(String path, Object value) {
        values.put(path, value);
    }
}
