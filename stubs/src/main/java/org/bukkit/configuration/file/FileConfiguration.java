/* Stand-in for the Bukkit server API: a plugin's YAML settings, parsed by SnakeYAML and read by dotted paths. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

	private Map<?, ?> root = Collections.emptyMap();

	public void load(File file) throws IOException {
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			Object data = new Yaml().load(reader);
			root = (data instanceof Map) ? (Map<?, ?>) data : Collections.emptyMap();
		}
	}

	private Object get(String path) {
		Object value = root;
		for (String key : path.split("\\.")) {
			value = (value instanceof Map) ? ((Map<?, ?>) value).get(key) : null;
		}
		return value;
	}

	public String getString(String path) {
		return getString(path, null);
	}

	/** A text, or a number as its text; anything else gives the default. */
	public String getString(String path, String def) {
		Object value = get(path);
		return (value instanceof String || value instanceof Number) ? value.toString() : def;
	}

	public boolean getBoolean(String path, boolean def) {
		Object value = get(path);
		return (value instanceof Boolean) ? (Boolean) value : def;
	}

	public int getInt(String path, int def) {
		Object value = get(path);
		return (value instanceof Number) ? ((Number) value).intValue() : def;
	}

	public double getDouble(String path, double def) {
		Object value = get(path);
		return (value instanceof Number) ? ((Number) value).doubleValue() : def;
	}
}
