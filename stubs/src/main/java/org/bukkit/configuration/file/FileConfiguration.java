// Plain stand-in for the Bukkit API of a Minecraft server.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Values at dotted paths, each dot a nested section; options() gives this same object. */
public abstract class FileConfiguration {
	protected Map<String, Object> values = new LinkedHashMap<String, Object>();
	protected final Map<String, Object> defaults = new LinkedHashMap<String, Object>();
	protected String header;
	protected boolean copyDefaults;

	public abstract void save(File file) throws IOException;

	public FileConfiguration options()
	{
		return this;
	}

	public FileConfiguration header(String header)
	{
		this.header = header;
		return this;
	}

	public FileConfiguration copyDefaults(boolean copyDefaults)
	{
		this.copyDefaults = copyDefaults;
		return this;
	}

	public void addDefault(String path, Object value)
	{
		put(defaults, path, value);
	}

	public void set(String path, Object value)
	{
		put(values, path, value);
	}

	/**
	 * Here a section comes back as a plain Map, where Bukkit's get gives a ConfigurationSection.
	 */
	public Object get(String path)
	{
		Object value = find(values, path);
		return value != null ? value : find(defaults, path);
	}

	public String getString(String path)
	{
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path)
	{
		return get(path) instanceof Number number ? number.intValue() : 0;
	}

	public boolean getBoolean(String path)
	{
		return get(path) instanceof Boolean bool && bool;
	}

	public List<?> getList(String path)
	{
		return get(path) instanceof List<?> list ? list : null;
	}

	/**
	 * An empty path gives null here; Bukkit's get returns the section itself for it.
	 */
	private static Object find(Object section, String path)
	{
		for (String key : path.split("\\."))
			section = section instanceof Map<?, ?> map ? map.get(key) : null;

		return section;
	}

	@SuppressWarnings("unchecked")
	private static void put(Map<String, Object> section, String path, Object value)
	{
		String[] keys = path.split("\\.");

		for (int i = 0; i < keys.length - 1; i++)
		{
			if (!(section.get(keys[i]) instanceof Map))
				section.put(keys[i], new LinkedHashMap<String, Object>());

			section = (Map<String, Object>) section.get(keys[i]);
		}

		if (value == null)
			section.remove(keys[keys.length - 1]);
		else
			section.put(keys[keys.length - 1], value);
	}

	/** The sections of under, with those of over set on top of them. */
	@SuppressWarnings("unchecked")
	protected static Map<String, Object> merge(Map<String, Object> under, Map<String, Object> over)
	{
		Map<String, Object> merged = new LinkedHashMap<String, Object>(under);

		over.forEach((key, value) -> merged.put(key, value instanceof Map && merged.get(key) instanceof Map
				? merge((Map<String, Object>) merged.get(key), (Map<String, Object>) value) : value));

		return merged;
	}
}
