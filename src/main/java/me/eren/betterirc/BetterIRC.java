/*
 * Empty common entry point; all behaviour lives in the client initializer.
 */
package me.eren.betterirc;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.api.ModInitializer;

@Environment(EnvType.CLIENT)
public class BetterIRC implements ModInitializer {
	@Override
	public void onInitialize() {

	}
}
