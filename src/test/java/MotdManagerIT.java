/*
 * Runs the built plugin jar inside ProxyStandIn and checks what an admin would see: the config.yml
 * written on enable, the server-list description, command replies and the file after shutdown.
 * Each test calls start first. start copies the jar into a new temporary plugins folder, can
 * replace its plugin.yml and can seed config.yml. It also sets the config field that write and
 * assertDefaults use. All tests share one proxy and one stdout buffer. The fake senders print each
 * message as "[name] text", and run clears the buffer before each command, so it returns only that
 * command's output.
 */
import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.*;

import net.md_5.bungee.api.chat.TextComponent;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

// Drops the built jar into the stand-in proxy's plugins folder and uses each job as an admin would.
public class MotdManagerIT {
	/**
	 * The exact config.yml content expected after the plugin writes its defaults, compared after
	 * trimming.
	 */
	static final String DEFAULTS = "message:\n- '&aThis is an example motd!'\n- '&fThere is %online% players online!'";
	/**
	 * Two players are online, so every %online% below is expected to show as 2.
	 */
	static ProxyStandIn proxy = new ProxyStandIn("Steve", "Alex");
	static ByteArrayOutputStream out = new ByteArrayOutputStream();
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	Path config;

	@BeforeClass public static void capture() {
		// Autoflushing, so each println from the fake senders is already in out when run reads it.
		System.setOut(new PrintStream(out, true));
	}

	// Starts the proxy on a new plugins folder, with this config.yml and plugin.yml where given.
	void start(String yml, String pluginYml) throws Exception {
		// Each call gets a fresh folder, so a second start in the same test sees no config left by
		// the first.
		Path plugins = tmp.newFolder().toPath(), jar = plugins.resolve("mm.jar");
		Files.copy(Paths.get("target/motd-manager-1.0.jar"), jar);
		// Opens the copied jar as a zip file system; closing it at the end of the try writes the
		// new plugin.yml into the jar before the proxy reads it.
		if (pluginYml != null) try (FileSystem zip = FileSystems.newFileSystem(jar, (ClassLoader) null)) {
			// The given text supplies only name and author, so main and version are appended to
			// keep the plugin loadable.
			Files.write(zip.getPath("plugin.yml"), (pluginYml + "\nmain: me.ixroro.motdmanager.Main\nversion: '1'").getBytes());
		}
		// The plugin's data folder inside the plugins folder, named after the plugin.
		config = plugins.resolve("ExampleAuthor's Motd Manager/config.yml");
		// Written before the proxy starts, so the plugin finds it on enable.
		if (yml != null) write(yml);
		proxy.start(plugins.toFile());
	}

	void write(String yml) throws IOException {
		Files.createDirectories(config.getParent());
		Files.write(config, yml.getBytes());
	}

	// The description as the API gives it back from legacy text.
	static String legacy(String text) {
		return TextComponent.fromLegacy(text).toLegacyText();
	}

	void assertDefaults() throws IOException {
		// trim drops the trailing newline after the last line of the written file.
		assertEquals(DEFAULTS, new String(Files.readAllBytes(config)).trim());
	}

	String run(net.md_5.bungee.api.CommandSender sender, String command) {
		out.reset();
		proxy.getPluginManager().dispatchCommand(sender, command);
		return out.toString();
	}

	@Test public void enableWritesDefaultsAndPingShowsThem() throws Exception {
		start(null, null);
		assertDefaults();
		// The config's & codes are expected as § codes, and %online% as the player count: "&fThere
		// is %online%" becomes "§fThere is 2".
		assertEquals(legacy("§aThis is an example motd!\n§fThere is 2 players online!"), proxy.ping());
		// A config with only one line is expected to be replaced by the defaults on enable.
		start("message:\n- one", null);
		assertDefaults();
	}

	@Test public void editedLinesShowAfterReload() throws Exception {
		start("message:\n- '&cHi'\n- '%online% on'\n- unused", null);
		// Only the first two lines reach the description, so "unused" is expected to be dropped.
		assertEquals(legacy("§cHi\n2 on"), proxy.ping());
		write("message:\n- New\n- '&e%online%'");
		assertTrue(run(proxy.getConsole(), "mm reload").contains("Reloading"));
		assertEquals(legacy("New\n§e2"), proxy.ping());
	}

	@Test public void announceReachesEveryPlayer() throws Exception {
		start(null, null);
		String said = run(proxy.getConsole(), "motd-manager announce Restart soon");
		for (String name : new String[] {"Steve", "Alex"}) {
			// Each player gets a title and a chat line; the space before the newline is part of
			// the expected text.
			assertTrue(said.contains("[" + name + "] title §bServer Announcement / §fRestart soon \n"));
			assertTrue(said.contains("[" + name + "] §bServer Announcement: §fRestart soon \n"));
		}
		// With no message, only the usage line goes back to the console.
		assertEquals("[CONSOLE] §f/mm announce <message>§7 Announces a message to all servers.\n", run(proxy.getConsole(), "mm announce"));
		assertTrue(run(proxy.getConsole(), "mm").contains("Motd Manager Commands:"));
	}

	@Test public void playerWithoutPermissionIsRefused() throws Exception {
		start(null, null);
		// Steve's fake sender answers false to every permission check.
		assertEquals("[Steve] §cYou don't have permission to do this!\n", run(proxy.getPlayers().iterator().next(), "mm announce hi"));
	}

	@Test public void stopKeepsEditsAndWritesDeletedConfigBack() throws Exception {
		start(null, null);
		write("message:\n- edited");
		proxy.stop();
		assertEquals("message:\n- edited", new String(Files.readAllBytes(config)));
		start(null, null);
		// With the file gone, disabling is expected to write the defaults back.
		Files.delete(config);
		proxy.stop();
		assertDefaults();
	}

	@Test public void otherNameOrAuthorRegistersNothing() throws Exception {
		// Each plugin.yml changes just one of name and author, and either change alone must stop
		// registration.
		for (String yml : new String[] {"name: Other\nauthor: ExampleAuthor", "name: ExampleAuthor's Motd Manager\nauthor: Other"}) {
			out.reset();
			start(null, yml);
			assertTrue(out.toString().contains("The plugin.yml is invalid"));
			// dispatchCommand returns false because no mm command was registered.
			assertFalse(proxy.getPluginManager().dispatchCommand(proxy.getConsole(), "mm"));
			// The description is expected to stay the proxy's own, so no ping handling was added
			// either.
			assertEquals(legacy("Stand-in proxy"), proxy.ping());
		}
	}
}
