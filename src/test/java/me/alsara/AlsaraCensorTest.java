/*
 * Runs AlsaraCensor end to end: each test gives Server.run a fresh temporary plugins folder and a
 * script of action lines, then checks the printed text and what config.yml, players.yml and the
 * chat log hold. A test that edits config.yml must first call run() with no lines so the defaults
 * exist on disk, because edit only rewrites text that is already there. The whole class shares one
 * HTTP server for updates, reached through the JVM-wide proxy properties. Tests change its answer
 * by rewriting updateFile, which is read again on every request.
 */
package me.alsara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;
import updates.UpdateSite;

/** Each test starts the host stand-in, types lines as a user would, and reads what it prints and the files written. */
class AlsaraCensorTest {
	/**
	 * JUnit gives each test its own empty folder, so every test starts with no config.yml and the
	 * first session writes the defaults again.
	 */
	@TempDir
	Path plugins;

	/**
	 * Static and shared by every test, so a rewrite lasts until another test writes the file
	 * again.
	 */
	static Path updateFile;
	static HttpServer updateSite;

	/** The plug-in reaches the update-site stand-in through the JVM's proxy setting. */
	@BeforeAll
	static void startUpdateSite() throws Exception
	{
		updateFile = Files.createTempFile("update", ".txt");
		// The lines are read as revision, version name, an address and notes, in that order, as
		// the notices checked in opsAreToldOfUpdatesOnJoin show (rev10, v1.10, Notes: Faster).
		Files.writeString(updateFile, "9\n9\nhttp://updates.example/AlsaraCensor/\nNothing new\n");
		// Port 0 lets the system pick a free port; the real one is read back from getAddress for
		// the proxy setting.
		updateSite = UpdateSite.start(0, updateFile);
		// Java's built-in http connections go through the proxy these properties name, so a
		// request for any http address reaches UpdateSite, which answers every path alike.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + updateSite.getAddress().getPort());
	}

	@AfterAll
	static void stopUpdateSite()
	{
		// Cleared before stopping, so nothing else in the same JVM sends requests to the closed
		// port.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		updateSite.stop(0);
	}

	/**
	 * One call is one whole host session: Server.run reads lines until they end, so the plugin is
	 * loaded again from the files on disk, as after a restart. System.out is restored in finally
	 * even when run throws. Stack traces the host prints for failing actions go to System.err, so
	 * they are not in the returned text.
	 */
	private String run(String... lines) throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));

		try
		{
			// With no lines the joined text is empty and readLine gives null at once, so the
			// session only enables the plugin; tests use this to create the default files.
			new Server().run(plugins.toFile(), new BufferedReader(new StringReader(String.join("\n", lines))));
		}
		finally
		{
			System.setOut(out);
		}

		return printed.toString();
	}

	private String read(String file) throws Exception
	{
		// The files live under AlsaraCensor because Server.run names the data folder after the
		// name in plugin.yml.
		return Files.readString(plugins.resolve("AlsaraCensor").resolve(file));
	}

	private void edit(String from, String to) throws Exception
	{
		Path config = plugins.resolve("AlsaraCensor/config.yml");
		// A plain text replace: if from does not appear word for word in the saved file, the file
		// stays unchanged and the later assertions fail, not this call.
		Files.writeString(config, Files.readString(config).replace(from, to));
	}

	@Test
	void firstStartWritesDefaultsAndSecondKeepsChanges() throws Exception
	{
		run();
		String config = read("config.yml");
		assertTrue(config.startsWith("# Alsara Configuration\n"));

		// These are substrings, not whole lines: "{player}!" is the end of the warning text and
		// "muteMessage: You" the start of a longer value.
		for (String line : new String[] { "enable: true", "allowOp: false", "char: '*'", "{player}!", "mute: 0", "muteMessage: You", "- bitch", "log: true", "load: []" })
			assertTrue(config.contains(line), line);

		assertTrue(read("players.yml").startsWith("# Alsara Player Profile(s)"));
		assertTrue(Files.isDirectory(plugins.resolve("AlsaraCensor/load")));

		// The second session must load the edited file and not overwrite it with the defaults.
		edit("- bitch", "- banana");
		run();
		assertTrue(read("config.yml").contains("- banana"));
	}

	@Test
	void censorsWarnsCountsAndLogs() throws Exception
	{
		// The chat log is a relative path in the working directory, outside the temporary folder,
		// so it is deleted first and endsWith sees only this run's line.
		Path log = Path.of("server.mcensor.log");
		Files.deleteIfExists(log);
		run();
		// {count} makes the warning show the player's count, which is 2 after one message with two
		// bad words, so words are counted, not messages.
		edit("{player}!", "{player}, {count}!");

		String out = run("join Bob", "chat Bob shit and fuck", "chat Bob hello");
		// Each censored word becomes one '*' per letter: shit becomes ****, fuck becomes ****.
		assertTrue(out.contains("<Bob> **** and ****\n"), out);
		assertTrue(out.contains("[Bob] §7Please do not use bad language on this server, Bob, 2!"), out);
		assertTrue(out.contains("<Bob> hello\n"), out);
		assertTrue(read("players.yml").contains("censor: 2"));
		assertTrue(Files.readString(log).endsWith(" [CHAT] <Bob> shit and fuck\n"));
	}

	@Test
	void charReplacesEachLetterOrDropsTheMessage() throws Exception
	{
		run();
		edit("char: '*'", "char: $");
		assertTrue(run("join Bob", "chat Bob shit").contains("<Bob> $$$$\n"));
		// With an empty char the chat is cancelled, so no <Bob> line is printed at all.
		edit("char: $", "char: ''");
		assertFalse(run("join Bob", "chat Bob shit").contains("<Bob>"));
	}

	@Test
	void mutesAtTheLimitUnlessBypassed() throws Exception
	{
		run();
		// With mute: 1 the first offence mutes: the bad message is still shown censored, then "hi"
		// is dropped, and the bypass node granted afterwards lets "hi again" through.
		edit("mute: 0", "mute: 1");

		String out = run("join Bob", "chat Bob shit", "chat Bob hi", "perm Bob AlsaraCensor.bypass.mute", "chat Bob hi again");
		assertTrue(out.contains("<Bob> ****\n[Bob] §7You have been muted"), out);
		assertFalse(out.contains("<Bob> hi\n"), out);
		assertTrue(out.contains("<Bob> hi again\n"), out);
	}

	@Test
	void opsPassOnlyWithAllowOpAndBypassPasses() throws Exception
	{
		// Op needs no perm line for commands. His first bad word is censored because allowOp
		// starts false, and after "allowop true" it passes. Eve is not an op and passes through
		// the general bypass node.
		String out = run("join Op op", "chat Op shit", "chat Op /mcensor allowop true", "chat Op fuck", "join Eve", "perm Eve AlsaraCensor.bypass", "chat Eve bitch");
		assertTrue(out.contains("<Op> ****\n"), out);
		assertTrue(out.contains("<Op> fuck\n"), out);
		assertTrue(out.contains("<Eve> bitch\n"), out);
	}

	@Test
	void commandsChangeAndSaveTheSettings() throws Exception
	{
		// Bob is refused list until he is granted AlsaraCensor.cmd.list. Enabling while enabled
		// and disabling while disabled only report, and while disabled Bob's bad word passes. The
		// last five commands leave out their argument.
		String out = run("join Op op", "join Bob", "chat Bob /mcensor list", "perm Bob AlsaraCensor.cmd.list", "chat Bob /mcensor list", "chat Op /mcensor enable", "chat Op /mcensor disable", "chat Bob shit",
				"chat Op /mcensor disable", "chat Op /mcensor enable", "chat Op /mcensor add banana", "chat Op /mcensor remove shit",
				"chat Op /mcensor message Mind {player}", "chat Bob banana shit", "chat Op /mcensor list", "chat Op /mcensor player Nobody reset",
				"chat Op /mcensor add", "chat Op /mcensor remove", "chat Op /mcensor message", "chat Op /mcensor allowop", "chat Op /mcensor player");
		assertTrue(out.contains("[Bob] §cYou do not have permission to use this command.\n[Bob] §cCensored Words/Phrases\n"), out);
		assertTrue(out.contains("[Op] §7AlsaraCensor is already enabled.\n[Op] §7AlsaraCensor is now disabled.\n<Bob> shit\n[Op] §7AlsaraCensor is already disabled."), out);
		// banana, added while running, is censored into six stars for six letters, and the removed
		// shit passes.
		assertTrue(out.contains("[Bob] §7Mind Bob\n<Bob> ****** shit\n"), out);
		assertTrue(out.contains("[Op] §7 - §fbanana\n"), out);
		assertTrue(out.contains("[Op] §cPlayer does not exists in database... (case sensitive)"), out);
		// split gives one more piece than there are matches, so subtracting one counts the five
		// missing-argument errors.
		assertEquals(5, out.split("§cYou need to provide").length - 1, out);
		assertTrue(read("config.yml").contains("message: Mind {player}"));

		// The console passes every permission check. The first ban kicks and bans Bob, the second
		// finds him offline, and his next join is refused by the host's ban list.
		out = run("join Op op", "join Bob", "console mcensor player Bob reset", "chat Op /mcensor player Bob ban", "chat Op /mcensor player Bob ban", "join Bob", "chat Op /mcensor reset", "chat Op /mcensor reload");
		assertTrue(read("players.yml").contains("censor: 0"));
		assertTrue(out.contains("Bob was kicked: You have been banned from the server, Bob...\n[Op] §cPlayer is not online...\nBob is banned from this server."), out);
		// After reset, config.yml again lists "- shit", which the first session removed.
		assertTrue(read("config.yml").contains("- shit"));
		assertTrue(out.contains("[Op] §7AlsaraCensor has been reloaded."), out);
	}

	@Test
	void debugExplodesExamplePlayersArrowsAndPlantsHim() throws Exception
	{
		// Before debug is set, ExamplePlayer's arrow does nothing and his death message is the
		// plain one.
		String off = run("join ExamplePlayer", "shoot ExamplePlayer 1 2 3", "die ExamplePlayer");
		assertEquals("ExamplePlayer joined the game\nExamplePlayer died (keeps level: false, drops: [])\n", off);

		// config.yml exists from the session above, and the flag takes effect when the next run
		// loads the file.
		Files.writeString(plugins.resolve("AlsaraCensor/config.yml"), "Alsara:\n  debug: true\n", java.nio.file.StandardOpenOption.APPEND);
		// With debug on, only ExamplePlayer's arrow explodes, with power 3.0 at the hit point.
		// Only his death gets the new message, a kept level and a melon drop; Bob's arrow and
		// death are untouched.
		String on = run("join ExamplePlayer", "join Bob", "shoot ExamplePlayer 1 2 3", "shoot Bob 4 5 6", "die ExamplePlayer", "die Bob");
		assertEquals("ExamplePlayer joined the game\nBob joined the game\nExplosion at 1.0 2.0 3.0 with power 3.0\n"
				+ "ExamplePlayer planted his face into the dirt. (keeps level: true, drops: [ItemStack[type=MELON_BLOCK]])\n"
				+ "Bob died (keeps level: false, drops: [])\n", on);
	}

	@Test
	void opsAreToldOfUpdatesOnJoin() throws Exception
	{
		// At revision 10 the op is told of v1.10 and its notes, while Bob, who is not an op, gets
		// nothing.
		Files.writeString(updateFile, "10\n1.10\nhttp://updates.example/AlsaraCensor/\nFaster\n");
		String out = run("join Op op", "join Bob");
		assertTrue(out.contains("[Op] §7AlsaraCensor v1.10 (rev10) is available for download, please visit the official thread for more details!\n[Op] §eNotes: §fFaster\n"), out);
		assertFalse(out.contains("[Bob]"), out);

		// At revision 8 the op gets a different notice that names the running v9, again for ops
		// only.
		Files.writeString(updateFile, "8\n1.8\nhttp://updates.example/AlsaraCensor/\nOlder\n");
		out = run("join Op op", "join Bob");
		assertTrue(out.contains("[Op] §7You are running AlsaraCensor v9, which is currently not our latest recommended build."), out);
		assertFalse(out.contains("[Bob]"), out);

		// After the start, the site stops answering: an op's login must not wait for it.
		try (ServerSocket silent = new ServerSocket(0))
		{
			// Server.run first calls readLine after onEnable, so the startup check still reaches
			// the site and only the check on the op's join meets the silent port.
			BufferedReader in = new BufferedReader(new StringReader("join Op op"))
			{
				public String readLine() throws IOException
				{
					// The ServerSocket takes the connection into its backlog but never reads or
					// answers, so a request through it gets no reply.
					System.setProperty("http.proxyPort", "" + silent.getLocalPort());
					return super.readLine();
				}
			};
			// Preemptive means the session runs on another thread, and the test fails once five
			// seconds pass without it ending.
			assertTimeoutPreemptively(Duration.ofSeconds(5), () -> new Server().run(plugins.toFile(), in));
		}
		finally
		{
			// Restores the working port even when the assertion fails, so later tests reach the
			// site again.
			System.setProperty("http.proxyPort", "" + updateSite.getAddress().getPort());
		}
	}

	@Test
	void wordsOfLoadFilesAreCensoredAfterStartAndReload() throws Exception
	{
		// Collects what is logged to the logger named AlsaraCensor, the name JavaPlugin.getLogger
		// takes from the data folder.
		List<String> logged = new ArrayList<String>();
		Handler handler = new Handler()
		{
			public void publish(LogRecord record)
			{
				logged.add(record.getMessage());
			}

			public void flush()
			{
			}

			public void close()
			{
			}
		};
		Logger logger = Logger.getLogger("AlsaraCensor");
		logger.addHandler(handler);
		run();
		// Removed before asserting, so later sessions in this test add nothing to the list.
		logger.removeHandler(handler);
		// Exactly one message, with no load files listed yet.
		assertEquals(List.of("Loaded 3 censored words into temporary storage."), logged);

		// banana appears only in this file, so censoring it shows that load files are read.
		Files.writeString(plugins.resolve("AlsaraCensor/load/fruit.txt"), "banana\n\n");
		edit("load: []", "load:\n  - fruit.txt");
		// The update check gets an answer that is not in the expected form, and the session must
		// still go on to the chat lines.
		Files.writeString(updateFile, "unexpected\n");
		String out = run("join Op op", "join Bob", "chat Bob banana", "chat Op /mcensor reload", "chat Bob banana");
		// endsWith checks the last line, so banana must still be censored after the reload.
		assertTrue(out.contains("<Bob> ******\n[Op] §7AlsaraCensor has been reloaded.") && out.endsWith("<Bob> ******\n"), out);
	}
}
