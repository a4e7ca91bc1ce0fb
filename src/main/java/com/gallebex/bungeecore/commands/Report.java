/*
 * Lets a sender report an online player to every player with report.see, using the reason given
 * after the name. Each reported player has a cooldown: while it lasts, new reports about that
 * player are refused and the sender is told how long is left.
 */
package com.gallebex.bungeecore.commands;

import com.gallebex.bungeecore.CorePlugin;

import java.util.HashMap;
import java.util.UUID;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class Report extends Command {

    /**
     * Maps the reported player's UUID, not the reporter's, to the time in milliseconds of the last
     * accepted report. The map is kept only in memory.
     */
    public HashMap<UUID, Long> cooldown = new HashMap<>();

    public Report() {
        super("report", "report.command", "hacker");
    }

    @Override
    public void execute(CommandSender commandSender, String[] args) {
        // At least a player name and one word of reason are required.
        if (args.length <= 1) {
            commandSender.sendMessage(new TextComponent(ChatColor.translateAlternateColorCodes('&', CorePlugin.correctSyntax)));
            return;
        }
        ProxiedPlayer player = BungeeCord.getInstance().getPlayer(args[0]);
        if (player == null) {
            // Colors are translated before %player% is filled in, so the typed name is shown as
            // written.
            commandSender.sendMessage(new TextComponent(ChatColor.translateAlternateColorCodes('&', CorePlugin.offlinePlayer).replace("%player%", args[0])));
            return;
        }

        if (cooldown.containsKey(player.getUniqueId())) {
            // Works in whole seconds. For example, with cooldownLength 60 and a report at
            // 1,000,000 s, a new try at 1,000,600 s gives 1,000,000 + 3600 − 1,000,600 = 3000
            // seconds left.
            long secondsLeft = cooldown.get(player.getUniqueId()) / 1000 + (CorePlugin.cooldownLength * 60) - (System.currentTimeMillis() / 1000);

            if (secondsLeft > 0) {
                // 3000 seconds splits into 50 minutes and 0 seconds.
                long minutes = secondsLeft / 60;
                long seconds = secondsLeft - (minutes * 60);
                commandSender.sendMessage(new TextComponent(ChatColor.translateAlternateColorCodes('&', CorePlugin.reportOnCooldown.replaceAll("%minutes%", String.valueOf(minutes)).replaceAll("%seconds%", String.valueOf(seconds)))));
                return;
            }
            // The cooldown has ended, so the old entry is removed and the report goes ahead.
            cooldown.remove(player.getUniqueId());
        }

        StringBuilder builder = new StringBuilder();

        // The reason is made from the words after the name, each followed by a space, so it ends
        // with a trailing space.
        for (int i = 1; i < args.length; i++) {
            builder.append(args[i] + " ");
        }

        String report = builder.toString();

        for (ProxiedPlayer staff : BungeeCord.getInstance().getPlayers()) {
            if (staff.hasPermission("report.see")) {
                staff.sendMessage(new TextComponent(ChatColor.translateAlternateColorCodes('&', CorePlugin.reportAlert.replaceAll("%player%", commandSender.getName()).replaceAll("%target%", player.getName()).replace("%reason%", report))));
            }
        }
        // The cooldown is recorded only after staff have been alerted, and it is tied to the
        // reported player.
        cooldown.put(player.getUniqueId(), System.currentTimeMillis());
        commandSender.sendMessage(new TextComponent(ChatColor.translateAlternateColorCodes('&', CorePlugin.reportSuccess.replaceAll("%target%", player.getName()))));
    }
}
