/*
 * Config values read by each new IRCMessageBridge when it is built. Defaults connect to
 * localhost:6667 as "mcbot" in "#mc".
 */
package me.eren.betterirc.client;

import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.annotation.Config;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
@Config(name = "betterirc")
public class ModConfig implements ConfigData {
    String serverIP = "localhost";
    int serverPort = 6667;
    String channel = "#mc";
    String nickname = "mcbot";
}
