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
import net.md_5.bungee.api.scheduler.ScheduledTask;

public class BStop extends Command {

    /**
     * Countdown shown in the action bar. Each run of the command sets it anew, and it drops by one
     * each second.
     */
    int seconds = 0;
    /** The countdown task of the latest run. */
    ScheduledTask countdown;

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
        // A new run cancels the countdown and stop task of an earlier one, this plugin's only tasks.
        ProxyServer.getInstance().getScheduler().cancel(CorePlugin.getInstance());
        countdown = ProxyServer.getInstance().getScheduler().schedule(CorePlugin.getInstance(), new Runnable() {
            @Override
            public void run() {
                // With length 10, players see 10 down to 1 over the first ten ticks. At the
                // eleventh tick seconds is 0, and this countdown is cancelled.
                if (seconds == 0) {
                    countdown.cancel();
                    return;
                } else {
                    for (ProxiedPlayer p : BungeeCord.getInstance().getPlayers()) {
                        p.sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(ChatColor.translateAlternateColorCodes('&', CorePlugin.actionBar.replaceAll("%seconds%", String.valueOf(seconds)))));
                    }
                }
                seconds--;
            }
        }, 0, 1, TimeUnit.SECONDS);
        ProxyServer.getInstance().getScheduler().schedule(CorePlugin.getInstance(), new Runnable() {
            @Override
            public void run() {
                BungeeCord.getInstance().stop();
            }
        }, length, TimeUnit.SECONDS);
    }
}
