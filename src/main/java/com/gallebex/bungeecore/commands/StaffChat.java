/*
 * Relays a message through /staffchat, with the alias sc, for senders with staffchat.command, to
 * every online player who has staffchat.see. The sender gets a copy only if they also have
 * staffchat.see.
 */
package com.gallebex.bungeecore.commands;

import com.google.common.base.Joiner;
import com.gallebex.bungeecore.CorePlugin;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class StaffChat extends Command {

    public StaffChat() {
        super("staffchat", "staffchat.command", "sc");
    }

    @Override
    public void execute(CommandSender commandSender, String[] args) {
        if (args.length == 0) {
            commandSender.sendMessage(new TextComponent(ChatColor.translateAlternateColorCodes('&', CorePlugin.staffSyntax)));
            return;
        }
        for (ProxiedPlayer staff : BungeeCord.getInstance().getPlayers()) {
            if (staff.hasPermission("staffchat.see")) {
                // The arguments are joined with spaces and inserted before colors are translated,
                // so & codes in the message take effect. For the console, getName gives the name
                // that fills %player%.
                staff.sendMessage(new TextComponent(ChatColor.translateAlternateColorCodes('&', CorePlugin.staffAlert.replaceAll("%player%", commandSender.getName()).replace("%message%", Joiner.on(" ").join(args)))));
            }
        }
    }
}
