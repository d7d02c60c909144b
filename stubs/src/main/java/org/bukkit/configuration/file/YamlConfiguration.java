/** Stand-in for Bukkit's YAML configuration: values under dotted paths, over defaults, with SnakeYAML. */
package org.bukkit.configuration.file;

import java.io.*;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {
	final Map<String, Object> root = new LinkedHashMap<String, Object>();
	final YamlConfiguration defaults;

	/** Reads in, which may be null for an empty configuration, and closes it. */
	public YamlConfiguration(InputStream in, YamlConfiguration defaults) throws IOException {
		try (InputStream stream = in) {
			if (in != null) {
				root.putAll(new Yaml().<Map<String, Object>>load(in));
			}
		}
		this.defaults = defaults;
	}

	public Object get(String path) {
		Object value = root;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value == null && defaults != null ? defaults.get(path) : value;
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		Map<String, Object> section = root;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			section = (Map<String, Object>) section.computeIfAbsent(keys[i], key -> new LinkedHashMap<String, Object>());
		}
		section.put(keys[keys.length - 1], value);
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public Object getConfigurationSection(String path) {
		Object value = get(path);
		// Gives the raw Map, where Bukkit gives a ConfigurationSection.
		return value instanceof Map ? value : null;
	}

	/**
	 * Bukkit's save throws IOException; this one wraps it in UncheckedIOException.
	 */
	public void save(File file) {
		file.getParentFile().mkdirs();
		try (Writer writer = new FileWriter(file)) {
			new Yaml().dump(root, writer);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
