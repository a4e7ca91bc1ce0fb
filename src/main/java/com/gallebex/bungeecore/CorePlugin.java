/*
 * Sets up a proxy plugin that, when enabled, stores itself in a static field, fills static message
 * templates and settings from config.yml, and then registers the five commands that read those
 * fields each time they run. loadConfig reads each key or, if it is missing, uses a built-in
 * default and writes it into the configuration, then saves the file so every default ends up on
 * disk. Because the fields are static and set before any command is registered, commands read them
 * directly instead of going through the instance.
 */
package com.gallebex.bungeecore;

import com.gallebex.bungeecore.commands.Alert;
import com.gallebex.bungeecore.commands.BStop;
import com.gallebex.bungeecore.commands.Hub;
import com.gallebex.bungeecore.commands.Report;
import com.gallebex.bungeecore.commands.StaffChat;
import com.gallebex.bungeecore.utils.FileUtils;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;

public class CorePlugin extends Plugin {

    /**
     * Report cooldown in minutes; Report multiplies it by 60, so the default 60 means one hour per
     * reported player.
     */
    public static int cooldownLength;

    /**
     * Chat templates that use & color codes and %name% placeholders, which the commands fill in
     * and translate before sending.
     */
    public static String reportAlert, reportSuccess, reportOnCooldown, offlinePlayer, correctSyntax, actionBar, staffSyntax, staffAlert, hubServer, hubConnect, alertSyntax, alertMessage;

    /**
     * Set at the start of onEnable, so it is null until the plugin has been enabled.
     */
    public static CorePlugin instance;

    @Override
    public void onEnable() {
        BungeeCord.getInstance().getConsole().sendMessage(new TextComponent("\u00a7cBungeeCore - Made by ExampleDev"));
        instance = this;
        // Runs before the commands are registered, so no command can run before its templates are
        // loaded.
        loadConfig();
        BungeeCord.getInstance().getPluginManager().registerCommand(this, new StaffChat());
        BungeeCord.getInstance().getPluginManager().registerCommand(this, new BStop());
        BungeeCord.getInstance().getPluginManager().registerCommand(this, new Hub());
        BungeeCord.getInstance().getPluginManager().registerCommand(this, new Report());
        BungeeCord.getInstance().getPluginManager().registerCommand(this, new Alert());
    }

    @Override
    public void onDisable() {}

    private void loadConfig() {
        // mkdir creates only the data folder itself, not any missing parent folders.
        if (!getDataFolder().exists()) getDataFolder().mkdir();
        Configuration configuration = FileUtils.getConfiguration("config.yml");
        // With no configuration, the method returns before setting any field and saves nothing.
        if (configuration == null) return;
        // Each key follows the same rule: a value already in the file wins, and a missing key gets
        // the default in both the field and the configuration. For example, a file holding only
        // reportAlert keeps that text and gains the other twelve defaults when saved.
        if (configuration.get("reportAlert") == null) { configuration.set("reportAlert", "&6&lREPORT &7&l» &e%player% &fhas reported &c%target% &ffor &e%reason%"); reportAlert = "&6&lREPORT &7&l» &e%player% &fhas reported &c%target% &ffor &e%reason%"; } else { reportAlert = configuration.getString("reportAlert"); }
        if (configuration.get("reportSuccess") == null) { configuration.set("reportSuccess", "&6&lREPORT &7&l» &fYou have successfully reported &e%target%&f!"); reportSuccess = "&6&lREPORT &7&l» &fYou have successfully reported &e%target%&f!"; } else { reportSuccess = configuration.getString("reportSuccess"); }
        if (configuration.get("reportOnCooldown") == null) { configuration.set("reportOnCooldown", "&6&lREPORT &7&l» &e%minutes% minutes &fand &e%seconds% seconds &funtil next use!"); reportOnCooldown = "&6&lREPORT &7&l» &e%minutes% minutes &fand &e%seconds% seconds &funtil next use!"; } else { reportOnCooldown = configuration.getString("reportOnCooldown"); }
        if (configuration.get("offlinePlayer") == null) { configuration.set("offlinePlayer", "&6&lREPORT &7&l» &e%player% &fis offline!"); offlinePlayer = "&6&lREPORT &7&l» &e%player% &fis offline!"; } else { offlinePlayer = configuration.getString("offlinePlayer"); }
        if (configuration.get("correctSyntax") == null) { configuration.set("correctSyntax", "&6&lREPORT &7&l» &f/report <player> <reason>"); correctSyntax = "&6&lREPORT &7&l» &f/report <player> <reason>"; } else { correctSyntax = configuration.getString("correctSyntax"); }
        // Read as an int; a missing key gives 60 minutes.
        if (configuration.get("cooldownLength") == null) { configuration.set("cooldownLength", 60); cooldownLength = 60; } else { cooldownLength = configuration.getInt("cooldownLength"); }
        // Template for the countdown in the action bar, where %seconds% becomes the number of
        // seconds left.
        if (configuration.get("actionBar") == null) { configuration.set("actionBar", "&cWARNING &fNetwork Restart &8(&e%seconds%&8)"); actionBar = "&cWARNING &fNetwork Restart &8(&e%seconds%&8)"; } else { actionBar = configuration.getString("actionBar"); }
        if (configuration.get("staffSyntax") == null) { configuration.set("staffSyntax", "&6&lSTAFFCHAT &7&l» &f/staffchat <message>"); staffSyntax = "&6&lSTAFFCHAT &7&l» &f/staffchat <message>"; } else { staffSyntax = configuration.getString("staffSyntax"); }
        if (configuration.get("staffAlert") == null) { configuration.set("staffAlert", "&6&lSTAFFCHAT &e%player% &7&l» &f%message%"); staffAlert = "&6&lSTAFFCHAT &e%player% &7&l» &f%message%"; } else { staffAlert = configuration.getString("staffAlert"); }
        // The proxy server that /hub connects to.
        if (configuration.get("hubServer") == null) { configuration.set("hubServer", "Hub"); hubServer = "Hub"; } else { hubServer = configuration.getString("hubServer"); }
        if (configuration.get("hubConnect") == null) { configuration.set("hubConnect", "&6&lHUB &7&l» &fConnecting you to Hub..."); hubConnect = "&6&lHUB &7&l» &fConnecting you to Hub..."; } else { hubConnect = configuration.getString("hubConnect"); }
        if (configuration.get("alertSyntax") == null) { configuration.set("alertSyntax", "&6&lALERT &7&l» &f/alert <message>"); alertSyntax = "&6&lALERT &7&l» &f/alert <message>"; } else { alertSyntax = configuration.getString("alertSyntax"); }
        if (configuration.get("alertMessage") == null) { configuration.set("alertMessage", "&6&lALERT &7&l» &f%message%"); alertMessage = "&6&lALERT &7&l» &f%message%"; } else { alertMessage = configuration.getString("alertMessage"); }
        // Writes back any defaults added above, so the file always lists every key after a load.
        FileUtils.save(configuration, "config.yml");
    }

    /**
     * Returns null if called before onEnable.
     */
    public static CorePlugin getInstance() {
        return instance;
    }
}
