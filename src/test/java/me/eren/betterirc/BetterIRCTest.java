package me.eren.betterirc;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import me.eren.betterirc.client.BetterIRCClient;

import net.minecraft.StandInGame;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

// One game session, on a new config, against ngircd on 127.0.0.1, with another user in #mc: the tests run in order.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BetterIRCTest {
	/**
	 * Filled only through println(String) on the replaced System.out; sees removes every line it
	 * passes over.
	 */
	private static final BlockingQueue<String> chat = new LinkedBlockingQueue<>();
	private static Process ngircd;
	private static IrcUser other;

	@BeforeAll
	static void startServer() throws Exception {
		// Runs ngircd in the foreground with the test's config, with error output merged into the
		// stream read below.
		ngircd = new ProcessBuilder("/usr/sbin/ngircd", "-n", "-f", "ngircd.conf").redirectErrorStream(true).start();
		// Blocks until ngircd logs a line ending in " ready.", so the sockets below can connect.
		ngircd.inputReader().lines().filter(line -> line.endsWith(" ready.")).findFirst();
		System.setOut(new PrintStream(System.out, true) {
			@Override
			public void println(String line) {
				chat.add(line);
				super.println(line);
			}
		});
		// Joins before the game does, so it later reads mcbot's own JOIN.
		other = new IrcUser("other", "#mc");
		// With no config file the serializer writes and uses the class's defaults, so the tests
		// run on the defaults.
		Files.deleteIfExists(Path.of("config/betterirc.toml"));
	}

	@AfterAll
	static void stopServer() {
		ngircd.destroy();
	}

	// waits for a chat line that contains text, passing over the lines before it
	private static String sees(String text) throws InterruptedException {
		// Each poll waits up to 10 seconds, so this fails only after 10 seconds with no new line.
		for (String line = chat.poll(10, SECONDS); line != null; line = chat.poll(10, SECONDS)) {
			if (line.contains(text)) {
				return line;
			}
		}
		return fail("not in chat: " + text);
	}

	@Test
	@Order(1)
	void joiningConnectsWithTheDefaults() throws Exception {
		StandInGame.start();
		sees("[IRC] Connecting to IRC...");
		sees("[IRC] Connected to IRC!");
		// Lines from mcbot carry the prefix ":mcbot!"; the first one other reads must be its JOIN.
		assertTrue(other.sees(":mcbot!").endsWith(" JOIN :#mc"));
		sees("[IRC] mcbot joined §e#mc");
	}

	@Test
	@Order(2)
	void dashSendsToTheCurrentChannel() throws Exception {
		assertFalse(StandInGame.chat("-hello"));
		other.sees("PRIVMSG #mc :hello");
		sees("[IRC] [§e#mc§f] <mcbot> hello");
	}

	@Test
	@Order(3)
	void channelEventsShowInChat() throws Exception {
		other.send("PRIVMSG #mc :hi");
		sees("[IRC] [§e#mc§f] <other> hi");
		other.send("PART #mc");
		sees("[IRC] other left §e#mc");
		other.send("JOIN #mc");
		sees("[IRC] other joined §e#mc");
		// A second user joins #mc in its constructor and quits, which the mod reports as leaving
		// the server.
		new IrcUser("third", "#mc").send("QUIT");
		sees("[IRC] third left the IRC server");
	}

	@Test
	@Order(4)
	void helpListsTheCommands() throws Exception {
		StandInGame.chat("$help");
		for (String command : List.of("list-channels", "list-users", "join-channel", "leave-channel", "set-channel", "reconnect")) {
			// Since sees drops the lines it passes, this list must be in the order help prints the
			// commands.
			sees("[IRC] $" + command + " ");
		}
	}

	@Test
	@Order(5)
	void reconnectMakesANewConnection() throws Exception {
		StandInGame.chat("$reconnect");
		sees("Disconnected from IRC.");
		sees("Connected to IRC!");
		assertTrue(other.sees(":mcbot!").contains(" QUIT "));
		assertTrue(other.sees(":mcbot!").endsWith(" JOIN :#mc"));
		sees("mcbot joined §e#mc");
	}

	@Test
	@Order(6)
	void listsUsersAndChannels() throws Exception {
		StandInGame.chat("$list-users");
		String users = sees("[IRC] Users in #mc: ");
		assertTrue(users.contains(" mcbot ") && users.contains(" other "));
		StandInGame.chat("$list-channels");
		assertTrue(sees("[IRC] Channels:\n").contains("\n#mc (2 users)\n"));
	}

	@Test
	@Order(7)
	void joinChannelJoinsWithTheKeyAndMakesItCurrent() throws Exception {
		StandInGame.chat("$join-channel ");
		sees("Enter channel name.");
		other.send("JOIN #c");
		other.send("JOIN #k");
		// other created #k, so as its operator it may set the key; reading the MODE back ensures
		// the key is set before mcbot joins.
		other.send("MODE #k +k key");
		other.sees("MODE #k +k");
		StandInGame.chat("$join-channel #c");
		assertTrue(other.sees(":mcbot!").endsWith(" JOIN :#c"));
		StandInGame.chat("$join-channel #k key");
		assertTrue(other.sees(":mcbot!").endsWith(" JOIN :#k"));
		StandInGame.chat("-here");
		other.sees("PRIVMSG #k :here");
	}

	@Test
	@Order(8)
	void leaveChannelLeavesOnlyAChannelItIsIn() throws Exception {
		StandInGame.chat("$leave-channel #nope");
		sees("Channel not found.");
		StandInGame.chat("$leave-channel #c");
		sees("Leaving channel...");
		assertTrue(other.sees(":mcbot!").endsWith(" PART #c :Disconnecting."));
	}

	@Test
	@Order(9)
	void setChannelMakesItCurrent() throws Exception {
		StandInGame.chat("$set-channel #nope");
		StandInGame.chat("$list-users");
		// Passes on the first "Channel not found." from either command above.
		sees("Channel not found.");
		StandInGame.chat("$set-channel #mc");
		sees("Set preferred channel to #mc.");
		StandInGame.chat("-back");
		other.sees("PRIVMSG #mc :back");
	}

	@Test
	@Order(10)
	void otherChatGoesToTheGameWithNoStatusDrawn() throws Exception {
		// Dropping earlier lines lets the next poll, which does not wait, see only what this chat
		// prints.
		chat.clear();
		assertTrue(StandInGame.chat("hello game"));
		assertEquals("<Player> hello game", chat.poll());
	}

	@Test
	@Order(11)
	void chatScreenShowsTheStatusAboveTheField() throws Exception {
		StandInGame.chat("-x");
		sees("(4, 216) ✔ Connected - Channel: #mc");
	}

	@Test
	@Order(12)
	void leavingTheGameDisconnects() throws Exception {
		StandInGame.leave();
		sees("Disconnected from IRC.");
		other.sees(" QUIT :\"Bridge shutting down.\"");
	}

	@Test
	@Order(13)
	void notConnectedSaysSo() throws Exception {
		// Polls at most 100 times, 50 ms apart, until the bridge is disconnected, then goes on
		// either way.
		for (int tries = 0; tries < 100 && BetterIRCClient.getMessageBridge().isConnected(); tries++) {
			Thread.sleep(50);
		}
		StandInGame.chat("-x");
		sees("(4, 216) ❌ Not Connected");
		sees("Cannot send message: Not connected.");
		StandInGame.chat("$join-channel #mc");
		sees("[IRC] Not connected.");
	}

	// another user on a raw IRC connection, in a channel
	private static class IrcUser {
		private final Socket socket = new Socket("127.0.0.1", 6667);
		private final BufferedReader in;

		IrcUser(String nick, String channel) throws Exception {
			// A read that waits 10 seconds without data throws, failing the test instead of
			// hanging it.
			socket.setSoTimeout(10000);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			// Three commands in one write, separated by CRLF; send adds the last one.
			send("NICK " + nick + "\r\nUSER " + nick + " 0 * :" + nick + "\r\nJOIN " + channel);
			sees(" JOIN :" + channel);
		}

		void send(String line) throws Exception {
			socket.getOutputStream().write((line + "\r\n").getBytes());
		}

		// reads up to a line that contains text, and returns it
		String sees(String text) throws Exception {
			String line = in.readLine();
			while (!line.contains(text)) {
				line = in.readLine();
			}
			return line;
		}
	}
}
