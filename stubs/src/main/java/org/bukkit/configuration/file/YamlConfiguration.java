// Plain stand-in for the Bukkit API of a Minecraft server.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	public static YamlConfiguration loadConfiguration(File file)
	{
		YamlConfiguration config = new YamlConfiguration();

		try (Reader reader = new FileReader(file))
		{
			Map<String, Object> loaded = new Yaml().load(reader);

			if (loaded != null)
				config.values = loaded;
		}
		catch (FileNotFoundException e)
		{
			// no file yet: an empty configuration
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}

		return config;
	}

	@Override
	public void save(File file) throws IOException
	{
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		String yaml = new Yaml(options).dump(copyDefaults ? merge(defaults, values) : values);

		// This stub puts "# " only before the first line of a header with several lines; Bukkit
		// prefixes every header line.
		Files.writeString(file.toPath(), (header == null ? "" : "# " + header + "\n") + yaml);
	}
}
