package com.gallebex.bungeecore.utils;

import com.gallebex.bungeecore.CorePlugin;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * Loads and saves YAML files in the plugin's data folder.
 */
public class FileUtils {

    /**
     * Creates the file empty where none exists yet; null when it can't be created or loaded.
     */
    public static Configuration getConfiguration(String name) {
        File file = new File(CorePlugin.getInstance().getDataFolder(), name);
        try {
            file.createNewFile();
            return ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
        } catch (IOException e) {
            return null;
        }
    }

    public static void save(Configuration configuration, String name) {
        try {
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(configuration, new File(CorePlugin.getInstance().getDataFolder(), name));
        } catch (IOException e) {
            CorePlugin.getInstance().getLogger().warning("Could not save " + name + ": " + e);
        }
    }
}
