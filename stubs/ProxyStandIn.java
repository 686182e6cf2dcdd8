// Stand-in for the BungeeCord proxy, not the proxy itself: it loads the plug-ins of a folder through the
// API's PluginManager, has the players named on its command line online and reads console lines from stdin.
import java.io.*;
import java.lang.reflect.Proxy;
import java.net.*;
import java.util.*;
import java.util.logging.Logger;

import net.md_5.bungee.api.*;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.*;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.*;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class ProxyStandIn extends ProxyServer {
	File folder;
	PluginManager pm;
	List<ProxiedPlayer> players = new ArrayList<>();
	CommandSender console = fake(CommandSender.class, "CONSOLE", true);
	Logger logger = Logger.getLogger("Proxy");

	public ProxyStandIn(String... names) {
		setInstance(this);
		for (String name : names) players.add(fake(ProxiedPlayer.class, name, false));
	}

	// Loads and enables the plug-ins of the folder, as the proxy does when it starts.
	public void start(File plugins) {
		folder = plugins;
		pm = new PluginManager(this);
		pm.detectPlugins(plugins);
		pm.loadPlugins();
		pm.enablePlugins();
	}

	// Answers a server-list ping and gives the description that comes back.
	public String ping() {
		ServerPing ping = new ServerPing(null, new ServerPing.Players(100, getOnlineCount(), null), "Stand-in proxy", (Favicon) null);
		return pm.callEvent(new ProxyPingEvent(null, ping, (e, t) -> {})).getResponse().getDescription();
	}

	// A player, the console, a title or the config: prints what it is sent, has every permission or none.
	static <T> T fake(Class<T> type, String name, boolean op) {
		Map<String, Object> title = new HashMap<>();
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
			switch (m.getName()) {
			case "getName": return name;
			case "hasPermission": return op;
			case "sendMessage": System.out.println("[" + name + "] " + ((BaseComponent) a[0]).toPlainText()); return null;
			case "title": case "subTitle": title.put(m.getName(), ((BaseComponent) a[0]).toPlainText()); return p;
			case "send": System.out.println("[" + ((CommandSender) a[0]).getName() + "] title " + title.get("title") + " / " + title.get("subTitle")); return p;
			}
			return m.getReturnType() == boolean.class ? false : null;
		}));
	}

	public static void main(String[] names) throws IOException {
		ProxyStandIn proxy = new ProxyStandIn(names);
		proxy.start(new File("plugins"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.equals("end");) {
			if (line.equals("ping")) System.out.println(proxy.ping());
			else if (!proxy.pm.dispatchCommand(proxy.console, line)) System.out.println("Unknown command: " + line);
		}
		proxy.stop();
	}

	/**
	 * Only calls onDisable on each plug-in, while the BungeeCord proxy also disconnects players
	 * and closes its listeners when it stops.
	 */
	public void stop() { for (Plugin plugin : pm.getPlugins()) plugin.onDisable(); }
	public void stop(String reason) { stop(); }
	public Logger getLogger() { return logger; }
	public Collection<ProxiedPlayer> getPlayers() { return players; }
	public int getOnlineCount() { return players.size(); }
	public PluginManager getPluginManager() { return pm; }
	public CommandSender getConsole() { return console; }
	public File getPluginsFolder() { return folder; }
	public Title createTitle() { return fake(Title.class, null, false); }
	public ProxyConfig getConfig() { return fake(ProxyConfig.class, null, false); }
	public Collection<String> getDisabledCommands() { return Collections.emptyList(); }
	public String getName() { return "ProxyStandIn"; }
	public String getVersion() { return null; }
	public String getTranslation(String name, Object... args) { return name; }
	/**
	 * Both lookups always give null here, while the proxy returns the online player with that name
	 * or UUID.
	 */
	public ProxiedPlayer getPlayer(String name) { return null; }
	public ProxiedPlayer getPlayer(UUID uuid) { return null; }
	public Map<String, ServerInfo> getServers() { return Collections.emptyMap(); }
	public ServerInfo getServerInfo(String name) { return null; }
	public ConfigurationAdapter getConfigurationAdapter() { return null; }
	public void setConfigurationAdapter(ConfigurationAdapter adapter) {}
	public ReconnectHandler getReconnectHandler() { return null; }
	public void setReconnectHandler(ReconnectHandler handler) {}
	public void registerChannel(String channel) {}
	public void unregisterChannel(String channel) {}
	public Collection<String> getChannels() { return Collections.emptyList(); }
	public String getGameVersion() { return null; }
	public int getProtocolVersion() { return 0; }
	public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return null; }
	public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return null; }
	public TaskScheduler getScheduler() { return null; }
	/**
	 * The broadcasts do nothing in this stub, unlike the proxy, which sends the message to every
	 * player and the console.
	 */
	public void broadcast(String message) {}
	public void broadcast(BaseComponent... message) {}
	public void broadcast(BaseComponent message) {}
	public Collection<ProxiedPlayer> matchPlayer(String name) { return Collections.emptyList(); }
	public Unsafe unsafe() { return null; }
}
