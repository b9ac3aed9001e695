// Stand-in for Cloth Config's Toml4jConfigSerializer: config/NAME.toml in the game's directory, through toml4j.
package me.shedaniel.autoconfig.serializer;

import java.io.File;
import java.io.IOException;

import com.moandjiezana.toml.Toml;
import com.moandjiezana.toml.TomlWriter;

import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.annotation.Config;

public class Toml4jConfigSerializer<T extends ConfigData> {
	private final File file;
	private final Class<T> configClass;

	public Toml4jConfigSerializer(Config definition, Class<T> configClass) {
		this.file = new File("config", definition.name() + ".toml");
		this.configClass = configClass;
	}

	// reads the file, or writes the class's defaults there when it is missing
	public T deserialize() {
		if (file.exists()) {
			return new Toml().read(file).to(configClass);
		}
		try {
			T config = configClass.getDeclaredConstructor().newInstance();
			file.getParentFile().mkdirs();
			new TomlWriter().write(config, file);
			return config;
		} catch (IOException | ReflectiveOperationException e) {
			// Cloth Config's deserialize declares SerializationException; this one throws
			// IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
}
