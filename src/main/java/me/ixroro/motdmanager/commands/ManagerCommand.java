/*
 * Provides the /mm proxy command, also reachable as /motd-manager, for senders holding
 * manager.command. With no arguments it lists the subcommands. reload reruns Main.config(), so the
 * next ping uses the new lines. announce joins the remaining words and shows them to every
 * connected player as a title and as a chat line. Other argument combinations produce no reply.
 */
package me.ixroro.motdmanager.commands;

import java.io.IOException;

import me.ixroro.motdmanager.Main;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class ManagerCommand extends Command {

	public ManagerCommand() {
		// Passing null as the permission leaves the check to execute, which answers a sender
		// without access with a red message.
		super("mm", null, "motd-manager");
	}

	@Override
	public void execute(CommandSender sender, String[] args) {
		
		if(!sender.hasPermission("manager.command")){
			sender.sendMessage(new TextComponent(ChatColor.RED + "You don't have permission to do this!"));
			return;
		}
		// No return is needed here: every later branch requires at least one argument.
		if(args.length == 0) help(sender);
		
		if(args.length == 1 && args[0].equalsIgnoreCase("reload")){
			sender.sendMessage(new TextComponent(ChatColor.AQUA + "Manager: " + ChatColor.GRAY + "Reloading congiguration!"));
			try {
				Main.config();
			} catch (IOException e) {
				Main.getInstance().getLogger().warning("Error loading configuration file!");
			}
			return;
		}
		if(args.length >= 1 && args[0].equalsIgnoreCase("announce")){
			if(args.length == 1){
				sender.sendMessage(new TextComponent(ChatColor.WHITE + "/mm announce <message>" + ChatColor.GRAY + " Announces a message to all servers."));
				return;
			}
			
			String SubTitle = "";
			// Joins the words after announce, each followed by a space, so /mm announce hi all
			// gives hi all with a space at the end.
			for(int i = 1; i<args.length;i++){
				SubTitle = SubTitle + args[i] + " ";
			}
			
			Main.getInstance().getLogger().info("Announced : " + SubTitle);
			
			for(ProxiedPlayer player : Main.getInstance().getProxy().getPlayers()){
				Title title = Main.getInstance().getProxy().createTitle();
				// Times are in ticks, 20 per second: half a second fading in, ten seconds shown,
				// half a second fading out.
				title.fadeIn(10);
				title.stay(200);
				title.fadeOut(10);
				title.title(new TextComponent(ChatColor.AQUA + "Server Announcement"));
				title.subTitle(new TextComponent(ChatColor.WHITE + SubTitle));
				title.send(player);
				player.sendMessage(new TextComponent(ChatColor.AQUA + "Server Announcement: " + ChatColor.WHITE + SubTitle));
			}
			
			return;
		}
	}

	
	public void help(CommandSender sender) {
		sender.sendMessage(new TextComponent(ChatColor.AQUA + "ExampleAuthor's Motd Manager Commands:"));
		sender.sendMessage(new TextComponent(ChatColor.WHITE + "/mm reload" + ChatColor.GRAY + " Reloads the configuration."));
		sender.sendMessage(new TextComponent(ChatColor.WHITE + "/mm announce <message>" + ChatColor.GRAY + " Announces a message to all servers."));
	}
}
