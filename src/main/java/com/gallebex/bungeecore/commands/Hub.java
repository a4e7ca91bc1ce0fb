/*
 * Sends a player to the server named by hubServer through /hub, with the aliases lobby, leave and
 * quit, for senders with command.hub. After asking for the connection it sends the player the
 * hubConnect message.
 */
package com.gallebex.bungeecore.commands;

import com.gallebex.bungeecore.CorePlugin;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class Hub extends Command {

    public Hub() {
        super("hub", "command.hub", "lobby", "leave", "quit");
    }

    @Override
    public void execute(CommandSender commandSender, String[] args) {
        // Only a player can be sent to the hub.
        if (!(commandSender instanceof ProxiedPlayer)) {
            return;
        }
        ProxiedPlayer proxiedPlayer = (ProxiedPlayer) commandSender;
        // The server is looked up by the name from config.yml at the time the command runs.
        proxiedPlayer.connect(BungeeCord.getInstance().getServerInfo(CorePlugin.hubServer));
        proxiedPlayer.sendMessage(new TextComponent(ChatColor.translateAlternateColorCodes('&', CorePlugin.hubConnect)));
    }
}
