// Stand-in for the game server's API: a config kept under dotted paths, with defaults, read from
// and written to a YAML file as nested keys.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	public class Options {
		public Options copyDefaults(boolean value) {
			copyDefaults = value;
			return this;
		}
	}

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final Map<String, Object> defaults = new LinkedHashMap<String, Object>();
	private boolean copyDefaults;

	public static FileConfiguration load(File file) throws IOException {
		FileConfiguration config = new FileConfiguration();
		if (file.exists()) {
			try (Reader reader = new FileReader(file)) {
				config.flatten("", new Yaml().load(reader));
			}
		}
		return config;
	}

	private void flatten(String path, Object value) {
		if (value instanceof Map<?, ?> map) {
			map.forEach((key, child) -> flatten(path + key + ".", child));
		}
		else if (!path.isEmpty()) {
			values.put(path.substring(0, path.length() - 1), value);
		}
	}

	public void save(File file) throws IOException {
		Map<String, Object> all = new LinkedHashMap<String, Object>(copyDefaults ? defaults : Map.of());
		all.putAll(values);
		Map<String, Object> tree = new LinkedHashMap<String, Object>();
		all.forEach((path, value) -> nest(tree, path.split("\\."), value));
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		try (Writer writer = new FileWriter(file)) {
			new Yaml(options).dump(tree, writer);
		}
	}

	@SuppressWarnings("unchecked")
	private static void nest(Map<String, Object> tree, String[] keys, Object value) {
		for (int i = 0; i < keys.length - 1; i++) {
			tree = (Map<String, Object>) tree.computeIfAbsent(keys[i], key -> new LinkedHashMap<String, Object>());
		}
		tree.put(keys[keys.length - 1], value);
	}

	public Options options() {
		return new Options();
	}

	public void addDefault(String path, Object value) {
		defaults.put(path, value);
	}

	/**
	 * A null value is kept and hides the default, unlike Bukkit, where setting a path to null
	 * removes it.
	 */
	public void set(String path, Object value) {
		values.put(path, value);
	}

	private Object get(String path) {
		return values.containsKey(path) ? values.get(path) : defaults.get(path);
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public int getInt(String path) {
		return get(path) instanceof Number number ? number.intValue() : 0;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}
}
