/*
 * Broadcasts a line to every player on the proxy through /announce, with the aliases broadcast and
 * alert, for senders with command.announce. With no arguments the sender gets the alertSyntax
 * usage line instead.
 */
package com.gallebex.bungeecore.commands;

import com.google.common.base.Joiner;
import com.gallebex.bungeecore.CorePlugin;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Command;

public class Alert extends Command {

    public Alert() {
        super("announce", "command.announce", "broadcast", "alert");
    }

    @Override
    public void execute(CommandSender commandSender, String[] args) {
        if (args.length == 0) {
            commandSender.sendMessage(new TextComponent(ChatColor.translateAlternateColorCodes('&', CorePlugin.alertSyntax)));
            return;
        }
        // The arguments are joined with spaces and placed into %message% before colors are
        // translated, so & codes typed in the message are colored too.
        BungeeCord.getInstance().broadcast(new TextComponent(ChatColor.translateAlternateColorCodes('&', CorePlugin.alertMessage.replace("%message%", Joiner.on(" ").join(args)))));
    }
}
