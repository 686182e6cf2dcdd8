/*
 * Runs as a BungeeCord plugin that replaces the proxy's server-list description with a two-line
 * message kept in config.yml. onEnable registers the ping listener and the manager command, then
 * calls config(). config() creates or loads the YAML file, adds defaults if needed and copies the
 * first two entries into the static line1 and line2. ping() reads those fields on every ping, so a
 * reload through config() changes the next response without registering anything again. The static
 * config, configp and configfile fields are shared with onDisable and the command class, and
 * configfile must be set before config() runs.
 */
package me.ixroro.motdmanager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.ixroro.motdmanager.commands.ManagerCommand;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import net.md_5.bungee.event.EventHandler;

public class Main extends Plugin implements Listener {
	
	/**
	 * Raw first and second message lines, still holding & codes and %online%; only config()
	 * assigns them.
	 */
	public static String line1;
	public static String line2;
	
	public static Configuration config;
	public static ConfigurationProvider configp;
	public static File configfile;

	public static Main instance;
	public void onEnable(){//When the plugin is enabled
		Main.instance = this;
		// Fixed location under the proxy's plugins folder; config() creates the file and its
		// parent folder when they are missing.
		configfile = new File(ProxyServer.getInstance().getPluginsFolder() + "/ExampleAuthor's Motd Manager/config.yml");
		// When the name or author differ, nothing is registered and config() never runs, so pings
		// keep the proxy's own description.
		if(getDescription().getName().equalsIgnoreCase("ExampleAuthor's Motd Manager") && getDescription().getAuthor().equalsIgnoreCase("ExampleAuthor")){//Check that plugin.yml has the expected name and author
			PluginManager pm=ProxyServer.getInstance().getPluginManager();//Get the plugin manager
			pm.registerListener(this, this);//Registers this ping listener
			pm.registerCommand(this, new ManagerCommand());//Registers the manager command
			getLogger().info(getDescription().getName() + " Version " + getDescription().getVersion() + " by ExampleAuthor has been enabled!");
			try {
				config();
			} catch (IOException e) {
				getInstance().getLogger().warning("Error loading configuration file!");
			}
		} else {
			System.out.println("-----==[ExampleAuthor's Motd Manager]==-----");
			System.out.println("       The plugin.yml is invalid");
			System.out.println("            Stopping plugin");
		}
		
	}
	
	public static Main getInstance(){//Grab main instance
		return instance;
	}
	
	public void onDisable(){//When Proxy stops or plugin is disabled this will execute
		getLogger().info(getDescription().getName() + " Version " + getDescription().getVersion() + " by ExampleAuthor has been disabled!");
		try {
			// Writes the in-memory config back only if config.yml is gone, so edits made since the last
			// load are kept. configp is null when config() never ran.
			if(configp != null && !configfile.exists()) configp.save(config, configfile);
		} catch (IOException e) {
			getInstance().getLogger().warning("Error loading configuration file!");
		}
	}
	
	@EventHandler
	public void ping(ProxyPingEvent e){
		ServerPing ping = e.getResponse();
		ping.setDescription(getReplaced(line1) + "\n" + getReplaced(line2));
		e.setResponse(ping);	
	}
	
	/**
	 * Turns a stored line into ping text. Each & becomes the § color sign. A line break inside the
	 * line becomes a backslash followed by n, so only the separator in ping() splits the two
	 * lines. %online% becomes the current player count: with 5 online, &fThere is %online% players
	 * online! gives §fThere is 5 players online!.
	 */
	public String getReplaced(String str) {
		str = str.replaceAll("&", "§");
		str = str.replace("\n", "\\n");
		str = str.replaceAll("%online%", "" + getProxy().getOnlineCount());
		return str; 
	}
		
	public static void config() throws IOException {
		boolean isCreated = true;
		if (configfile.exists()) {
			isCreated = true;
		} else {
			isCreated = false;
			configfile.getParentFile().mkdirs();
			try {
				configfile.createNewFile();
			} catch (IOException e) {
				getInstance().getLogger().warning("Error loading configuration file!");
			}
		}
		
		configp = ConfigurationProvider.getProvider(YamlConfiguration.class);
		try {
			config = configp.load(configfile);
		} catch (IOException e) {
			getInstance().getLogger().warning("Error loading configuration file!");
		}
		// Writes the two default lines when the file was just created or the list has fewer than
		// two entries, so get(0) and get(1) below always find a value.
		if((!isCreated) || ((config.getStringList("message")).size() <= 1)) {
			
			List<String> motd = new ArrayList<String>();
			motd.add("&aThis is an example motd!");
			motd.add("&fThere is %online% players online!");
			config.set("message",motd);
			configp.save(config, configfile);
		}
		List<String> motd = config.getStringList("message");
		line1 = motd.get(0);
		line2 = motd.get(1);
		// Saves the list again after reading it, so the file holds the loaded message.
		config.set("message",motd);
		configp.save(config, configfile);
	}
}
