/*
 * Sets up the client side of an IRC bridge: it loads the config, then replaces the IRC connection
 * each time the client joins a game connection and closes it on leave. Chat lines typed by the
 * player are filtered: a leading "-" sends the rest to IRC, and a leading "$" runs a local IRC
 * command. Neither kind goes on to the game server. The current MessageBridge is held in a static
 * field that the mixin and the bridge itself read through the static getters. Output is shown
 * through the static sendMessage overloads.
 */
package me.eren.betterirc.client;

import java.util.Set;

import me.shedaniel.autoconfig.AutoConfig;
import me.shedaniel.autoconfig.ConfigHolder;
import me.shedaniel.autoconfig.serializer.Toml4jConfigSerializer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.pircbotx.Channel;
import org.pircbotx.PircBotX;
import org.pircbotx.User;

@Environment(EnvType.CLIENT)
public class BetterIRCClient implements ClientModInitializer {
	/**
	 * Replaced whole on each join and on "$reconnect", so other classes must fetch it through
	 * getMessageBridge each time and not keep a reference.
	 */
	private static MessageBridge bridge;
	private static ConfigHolder<ModConfig> configHolder;

    private static final String SEND_MESSAGE_PREFIX = "-";
	private static final String COMMAND_PREFIX = "$";
	private static final class_2561 PREFIX = class_2561.method_43470("[").method_54663(0xa1a1a1)
                .method_10852(class_2561.method_43470("IRC").method_54663(0xff0000))
                .method_10852(class_2561.method_43470("] ").method_54663(0xa1a1a1));

	@Override
	public void onInitializeClient() {
		// Must run before any bridge is built, because IRCMessageBridge reads getConfig() in its
		// field initialisers.
		configHolder = AutoConfig.register(ModConfig.class, Toml4jConfigSerializer::new);

		ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
			// Closes the previous bot first, so a second join does not leave the old bot thread
			// connected alongside the new one.
			if (bridge != null && bridge.isConnected()) {
				bridge.disconnect();
			}
			bridge = new IRCMessageBridge();
			bridge.connect();
		});

		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
			if (bridge.isConnected()) {
				bridge.disconnect();
			}
		});

		// Returning false from ALLOW_CHAT stops the line from being sent as normal chat; true lets
		// it through unchanged.
		ClientSendMessageEvents.ALLOW_CHAT.register(message -> {
			// send a message to IRC (no other chat message is sent)
			if (message.startsWith(SEND_MESSAGE_PREFIX)) {
				bridge.sendMessage(message.substring(SEND_MESSAGE_PREFIX.length()));
				return false;
			}

			// command prefix used
			if (message.startsWith(COMMAND_PREFIX)) {
				String command = message.substring(COMMAND_PREFIX.length());
				// Taken before the subcommand is known, so "reconnect" below still uses it, but it
				// is not re-read after the bridge is replaced.
				final PircBotX bot = bridge.getBot();

				if (command.equals("help")) {
					sendMessage("$list-channels - Lists channels you are connected to");
					sendMessage("$list-users - Lists users in the current channel");
					sendMessage("$join-channel #channel [password] - Joins a channel");
					sendMessage("$leave-channel #channel - Leaves a channel");
					sendMessage("$set-channel #channel - Sets the current channel");
					sendMessage("$reconnect - Reconnects to the server");
				} else if (command.equals("reconnect")) {
					if (bridge.isConnected()) {
						bridge.disconnect();
					}
					bridge = new IRCMessageBridge();
					bridge.connect();
				} else if (!bridge.isConnected()) {
					sendMessage("Not connected.");
				} else if (command.equals("list-channels")) {
					// The reply arrives later on the bot thread and is printed by
					// EventListener.onChannelInfo.
					bot.sendIRC().listChannels();
				} else if (command.equals("list-users")) {
					if (!bot.getUserChannelDao().containsChannel(bridge.getPreferredChannel())) {
						sendMessage("Channel not found.");
						return false;
					}
					Set<User> users = bot.getUserChannelDao().getChannel(bridge.getPreferredChannel()).getUsers();
					StringBuilder userList = new StringBuilder("Users in " + bridge.getPreferredChannel() + ": ");
					// Joins nicks with a trailing space, e.g. "Users in #mc: a b ".
					for (User user : users) {
						userList.append(user.getNick()).append(" ");
					}
					sendMessage(userList.toString());
				} else if (command.startsWith("join-channel ")) {
					// Trailing empty strings are dropped by split, so "join-channel " gives
					// ["join-channel"] (length 1) and "join-channel #a pw" gives ["join-channel",
					// "#a", "pw"] (length 3).
					String[] parts = command.split(" ");
					if (parts.length == 1) {
						sendMessage("Enter channel name.");
						return false;
					} else if (parts.length == 2) {
						bot.sendIRC().joinChannel(parts[1]);
					} else if (parts.length == 3) {
						bot.sendIRC().joinChannel(parts[1], parts[2]);
					}

					sendMessage("Joining channel...");
					// Set straight away, before the server has confirmed the join.
					bridge.setPreferredChannel(parts[1]);
				} else if (command.startsWith("leave-channel ")) {
					String[] parts = command.split(" ");
					if (parts.length == 1) {
						sendMessage("Enter channel name.");
						return false;
					}

					String channelName = parts[1];
					// containsChannel is checked first so that only a channel the bot is known to
					// be in is looked up.
					Channel channel = bot.getUserChannelDao().containsChannel(channelName) ? bot.getUserChannelDao().getChannel(channelName) : null;
					if (channel == null) {
						sendMessage("Channel not found.");
						return false;
					}
					channel.send().part("Disconnecting.");
					sendMessage("Leaving channel...");
				} else if (command.startsWith("set-channel ")) {
					String[] parts = command.split(" ");
					if (parts.length == 1) {
						sendMessage("Enter channel name.");
						return false;
					}

					String channelName = parts[1];
					bridge.setPreferredChannel(channelName);
					sendMessage("Set preferred channel to " + channelName + ".");
				}

				return false;
			}

			return true;
		});
	}

	/**
	 * Plain-text shortcut; both overloads end in the component version below.
	 */
	public static void sendMessage(String message) {
		sendMessage(class_2561.method_43470(message).method_54663(0xffffff));
	}

	public static void sendMessage(class_2561 component) {
		// The player is read now; if there is none, the message is dropped, e.g. IRC output that
		// arrives while no world is loaded.
		class_746 player = class_310.method_1551().field_1724;
		if (player == null) return;
		// Callers include the IRC bot thread, so the append is handed to
		// class_310.method_1551().execute instead of being done on the calling thread.
		class_310.method_1551().execute(() -> {
			player.method_7353(PREFIX.method_27661().method_10852(component), false);
		});
	}

	public static ModConfig getConfig() {
		return configHolder.getConfig();
	}

	public static MessageBridge getMessageBridge() {
		return bridge;
	}
}
