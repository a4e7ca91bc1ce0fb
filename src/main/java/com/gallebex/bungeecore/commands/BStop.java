package com.gallebex.bungeecore.commands;

import com.gallebex.bungeecore.CorePlugin;

import java.util.concurrent.TimeUnit;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class BStop extends Command {

    /**
     * Countdown shown in the action bar. Every run of the command shares it, and it drops by one
     * each second.
     */
    int seconds = 0;

    public BStop() {
        super("bstop", "command.stop", "end");
    }

    @Override
    public void execute(CommandSender commandSender, String[] args) {
        if (args.length == 0) {
            // No argument means a 60-second countdown; a non-numeric argument does nothing.
            seconds = 60;
            stopServer(60);
            return;
        }
        try {
            int length = Integer.parseInt(args[0]);
            seconds = length;
            stopServer(length);
        } catch (NumberFormatException e) {
            return;
        }
    }

    private void stopServer(int length) {
        // Scheduled before the countdown, so that it runs before the countdown's last tick, which
        // would cancel it.
        ProxyServer.getInstance().getScheduler().schedule(CorePlugin.getInstance(), new Runnable() {
            @Override
            public void run() {
                BungeeCord.getInstance().stop();
            }
        }, length, TimeUnit.SECONDS);
        ProxyServer.getInstance().getScheduler().schedule(CorePlugin.getInstance(), new Runnable() {
            @Override
            public void run() {
                // With length 10, players see 10 down to 1 over the first ten ticks. At the
                // eleventh tick seconds is 0, and every task of this plugin is cancelled, not just
                // this one.
                if (seconds == 0) {
                    BungeeCord.getInstance().getScheduler().cancel(CorePlugin.getInstance());
                    return;
                } else {
                    for (ProxiedPlayer p : BungeeCord.getInstance().getPlayers()) {
                        p.sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(ChatColor.translateAlternateColorCodes('&', CorePlugin.actionBar.replaceAll("%seconds%", String.valueOf(seconds)))));
                    }
                }
                seconds--;
            }
        }, 0, 1, TimeUnit.SECONDS);
    }
}
