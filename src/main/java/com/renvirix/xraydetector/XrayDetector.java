/*
 * Bootstraps the plugin. On enable it writes the default config if it is absent, builds the three
 * shared managers, then wires up the /xray command handler and the ore-break listener. Both of
 * those receive this plugin and pull the managers through its getters. The managers are created
 * before the handler and listener because XrayCommand copies the config and player-data managers
 * into final fields in its constructor, and would otherwise hold null. A static instance gives
 * global access once onEnable has run.
 */
package com.renvirix.xraydetector;

import com.renvirix.xraydetector.commands.XrayCommand;
import com.renvirix.xraydetector.listeners.OreBreakListener;
import com.renvirix.xraydetector.utils.ConfigManager;
import com.renvirix.xraydetector.utils.DetectionLogger;
import com.renvirix.xraydetector.utils.PlayerDataManager;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Advanced X-Ray Detection System
 * Automatically detects and analyzes suspicious mining patterns
 */
public class XrayDetector extends JavaPlugin {
    
    /**
     * Null until onEnable runs, and getInstance returns whatever was last assigned here.
     */
    private static XrayDetector instance;
    private ConfigManager configManager;
    private PlayerDataManager playerDataManager;
    private DetectionLogger detectionLogger;
    
    @Override
    public void onEnable() {
        // Initialize plugin
        instance = this;
        
        // Save default config
        saveDefaultConfig();
        
        // Initialize managers
        configManager = new ConfigManager(this);
        playerDataManager = new PlayerDataManager();
        detectionLogger = new DetectionLogger(this);
        
        // Register commands
        getCommand("xray").setExecutor(new XrayCommand(this));
        
        // Register listeners
        getServer().getPluginManager().registerEvents(new OreBreakListener(this), this);
        
        // Plugin enabled message
        getLogger().info("XrayDetector v" + getDescription().getVersion() + " has been enabled!");
        getLogger().info("Plugin by examplecoder - All rights reserved");
    }
    
    @Override
    public void onDisable() {
        getLogger().info("XrayDetector has been disabled!");
    }
    
    /**
     * Get plugin instance
     */
    public static XrayDetector getInstance() {
        // Returns null if called before onEnable has assigned the instance, for example during
        // class loading or construction.
        return instance;
    }
    
    /**
     * Get configuration manager
     */
    public ConfigManager getConfigManager() {
        return configManager;
    }
    
    /**
     * Get player data manager
     */
    public PlayerDataManager getPlayerDataManager() {
        return playerDataManager;
    }
    
    /**
     * Get detection logger
     */
    public DetectionLogger getDetectionLogger() {
        return detectionLogger;
    }
}
