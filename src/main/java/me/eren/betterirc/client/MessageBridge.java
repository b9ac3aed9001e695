package me.eren.betterirc.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.pircbotx.PircBotX;

/**
 * Contract between the chat handling and an IRC connection; IRCMessageBridge is its shown
 * implementation.
 */
@Environment(EnvType.CLIENT)
public interface MessageBridge {
	PircBotX getBot();
	void connect();
	void disconnect();
	boolean isConnected();
	void sendMessage(String message);

	String getPreferredChannel();
	void setPreferredChannel(String channel);
}
