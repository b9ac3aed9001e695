// Stand-in for Cloth Config's AutoConfig: reads the config class once, through its serializer.
package me.shedaniel.autoconfig;

import java.util.function.BiFunction;

import me.shedaniel.autoconfig.annotation.Config;
import me.shedaniel.autoconfig.serializer.Toml4jConfigSerializer;

public final class AutoConfig {
	public static <T extends ConfigData> ConfigHolder<T> register(Class<T> configClass,
			BiFunction<Config, Class<T>, Toml4jConfigSerializer<T>> serializerFactory) {
		// Registering a class twice reads it again here; Cloth Config throws.
		T config = serializerFactory.apply(configClass.getAnnotation(Config.class), configClass).deserialize();
		return () -> config;
	}
}
