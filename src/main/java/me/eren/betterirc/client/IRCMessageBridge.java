/*
 * Wraps one PircBotX instance as a MessageBridge. Server, port, nickname and the starting channel
 * are copied from the config when the object is built. connect() starts the bot on its own daemon
 * thread. EventListener then runs on that thread and turns incoming IRC events into lines passed
 * to BetterIRCClient.sendMessage. Outgoing text always goes to preferredChannel, which commands
 * can change at runtime.
 */
package me.eren.betterirc.client;

import java.io.IOException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.pircbotx.Channel;
import org.pircbotx.ChannelListEntry;
import org.pircbotx.Configuration;
import org.pircbotx.PircBotX;
import org.pircbotx.User;
import org.pircbotx.exception.IrcException;
import org.pircbotx.hooks.ListenerAdapter;
import org.pircbotx.hooks.events.ChannelInfoEvent;
import org.pircbotx.hooks.events.ConnectEvent;
import org.pircbotx.hooks.events.JoinEvent;
import org.pircbotx.hooks.events.MessageEvent;
import org.pircbotx.hooks.events.PartEvent;
import org.pircbotx.hooks.events.QuitEvent;

@Environment(EnvType.CLIENT)
public class IRCMessageBridge implements MessageBridge {
	/**
	 * Arguments are channel, nick, text: format(MESSAGE_FORMAT, "#mc", "mcbot", "hi") gives
	 * "[§e#mc§f] <mcbot> hi".
	 */
	private static final String MESSAGE_FORMAT = "[§e%s§f] <%s> %s";

	private PircBotX bot;
	private final String server = BetterIRCClient.getConfig().serverIP;
	private final int port = BetterIRCClient.getConfig().serverPort;
	/**
	 * Not final, because "$set-channel" and "$join-channel" retarget later messages. Only the
	 * value present when connect() runs is auto-joined.
	 */
	private String preferredChannel = BetterIRCClient.getConfig().channel;
	private final String nickname = BetterIRCClient.getConfig().nickname;

	@Override
	public PircBotX getBot() {
		return bot;
	}

	@Override
	public void connect() {
		Configuration config = new Configuration.Builder()
				.setName(nickname)
				.addServer(server, port)
				.addAutoJoinChannel(preferredChannel)
				.addListener(new EventListener())
				.buildConfiguration();

		// connect in a separate thread
		bot = new PircBotX(config);
		// PircBotX.startBot blocks for the life of the connection, so it runs here rather than on
		// the caller's thread.
		Thread botThread = new Thread(() -> {
			try {
				BetterIRCClient.sendMessage("Connecting to IRC...");
				bot.startBot();
			} catch (IOException | IrcException e) {
				BetterIRCClient.sendMessage("Failed to connect: " + e.getMessage());
			}
		});

		// Daemon so that a live connection does not keep the JVM running after the game exits.
		botThread.setDaemon(true);
		botThread.start();
	}

	@Override
	public void disconnect() {
		if (bot != null && bot.isConnected()) {
			// Turns off automatic reconnect before quitting, so the quit is not followed by a new
			// connection.
			bot.stopBotReconnect();
			bot.sendIRC().quitServer("Bridge shutting down.");
			BetterIRCClient.sendMessage("Disconnected from IRC.");
		}
	}

	@Override
	public boolean isConnected() {
		return bot.isConnected();
	}

	@Override
	public void sendMessage(String message) {
		if (bot != null && bot.isConnected()) {
			bot.sendIRC().message(preferredChannel, message);
			// An IRC server does not send a client's own channel messages back to it, so the line
			// is echoed locally with our nickname.
			BetterIRCClient.sendMessage(String.format(MESSAGE_FORMAT, preferredChannel, nickname, message));
		} else {
			BetterIRCClient.sendMessage("Cannot send message: Not connected.");
		}
	}

	@Override
	public String getPreferredChannel() {
		return preferredChannel;
	}

	@Override
	public void setPreferredChannel(String preferredChannel) {
		this.preferredChannel = preferredChannel;
	}

	@Environment(EnvType.CLIENT)
	public static class EventListener extends ListenerAdapter {
		@Override
		public void onMessage(MessageEvent event) {
			User user = event.getUser();
			if (user == null) return;
			String sender = user.getNick();
			String message = event.getMessage();
			String channel = event.getChannel().getName();

			BetterIRCClient.sendMessage(String.format(MESSAGE_FORMAT, channel, sender, message));
		}

		@Override
		public void onConnect(ConnectEvent event) {
			BetterIRCClient.sendMessage("Connected to IRC!");
		}

		@Override
		public void onChannelInfo(ChannelInfoEvent event) {
			StringBuilder sb = new StringBuilder();
			sb.append("Channels:\n");

			// Builds one line per channel, e.g. "#mc (5 users)".
			for (ChannelListEntry entry : event.getList()) {
				sb.append(entry.getName()).append(" (").append(entry.getUsers()).append(" users)\n");
			}

			BetterIRCClient.sendMessage(sb.toString());
		}

		@Override
		public void onJoin(JoinEvent event) {
			User user = event.getUser();
			if (user == null) return;
			Channel channel = event.getChannel();

			BetterIRCClient.sendMessage(user.getNick() + " joined §e" + channel.getName());
		}

		@Override
		public void onPart(PartEvent event) {
			var user = event.getUser();
			if (user == null) return;
			Channel channel = event.getChannel();

			BetterIRCClient.sendMessage(user.getNick() + " left §e" + channel.getName());
		}

		@Override
		public void onQuit(QuitEvent event) {
			var user = event.getUser();
			if (user == null) return;

			BetterIRCClient.sendMessage(user.getNick() + " left the IRC server");
		}
	}
}
