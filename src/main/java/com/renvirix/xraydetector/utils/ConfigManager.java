/*
 * Wraps the plugin configuration with typed getters and setters that fill in defaults, resolve
 * per-ore overrides, colour-translate chat formats and rank point totals. Every getter reads the
 * live config on each call, so reload() or a setter takes effect on the next lookup. Setters write
 * and save the file immediately. Severity bands are looked up by name, with built-in defaults for
 * low, medium, high and very_high.
 */
package com.renvirix.xraydetector.utils;

import com.renvirix.xraydetector.XrayDetector;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;

public class ConfigManager {

    private final XrayDetector plugin;

    public ConfigManager(XrayDetector plugin) {
        this.plugin = plugin;
    }

    public boolean isEnabled() {
        return plugin.getConfig().getBoolean("enabled", true);
    }

    public void setEnabled(boolean enabled) {
        plugin.getConfig().set("enabled", enabled);
        plugin.saveConfig();
    }

    public int getOresThreshold() {
        return plugin.getConfig().getInt("detection.ores_threshold", 10);
    }

    public void setOresThreshold(int threshold) {
        plugin.getConfig().set("detection.ores_threshold", threshold);
        plugin.saveConfig();
    }

    public int getTimeWindow() {
        return plugin.getConfig().getInt("detection.time_window", 60);
    }

    public void setTimeWindow(int seconds) {
        plugin.getConfig().set("detection.time_window", seconds);
        plugin.saveConfig();
    }

    public int getAlertCooldown() {
        return plugin.getConfig().getInt("detection.alert_cooldown", 30);
    }

    // Severity configurations
    public int getSeverityPoints(String severity) {
        // Every band is worth 5 points unless its own points key is set.
        return plugin.getConfig().getInt("severity." + severity + ".points", 5);
    }

    public int getSeverityMinOres(String severity) {
        int defaultValue = 0;
        // The default is picked from the lowercased name, but the config path keeps the name as
        // passed, so "HIGH" reads severity.HIGH.min_ores while still defaulting to 21; an unknown
        // name defaults to 0.
        switch (severity.toLowerCase()) {
            case "low": defaultValue = 5; break;
            case "medium": defaultValue = 11; break;
            case "high": defaultValue = 21; break;
            case "very_high": defaultValue = 36; break;
        }
        return plugin.getConfig().getInt("severity." + severity + ".min_ores", defaultValue);
    }

    public int getSeverityMaxOres(String severity) {
        // An unknown name keeps 999 as an open upper bound; default ore ranges are low 5–10,
        // medium 11–20, high 21–35 and very_high from 36 up.
        int defaultValue = 999;
        switch (severity.toLowerCase()) {
            case "low": defaultValue = 10; break;
            case "medium": defaultValue = 20; break;
            case "high": defaultValue = 35; break;
            case "very_high": defaultValue = 999; break;
        }
        return plugin.getConfig().getInt("severity." + severity + ".max_ores", defaultValue);
    }

    public double getSeverityMinSpeed(String severity) {
        double defaultValue = 0.0;
        // Default speed bands in ores per second are low 0.1–0.2, medium 0.2–0.35, high 0.35–0.6
        // and very_high from 0.6; neighbouring bands share their edge value, and an unknown name
        // gets 0.0.
        switch (severity.toLowerCase()) {
            case "low": defaultValue = 0.1; break;
            case "medium": defaultValue = 0.2; break;
            case "high": defaultValue = 0.35; break;
            case "very_high": defaultValue = 0.6; break;
        }
        return plugin.getConfig().getDouble("severity." + severity + ".min_speed", defaultValue);
    }

    public double getSeverityMaxSpeed(String severity) {
        double defaultValue = 999.0;
        switch (severity.toLowerCase()) {
            case "low": defaultValue = 0.2; break;
            case "medium": defaultValue = 0.35; break;
            case "high": defaultValue = 0.6; break;
            case "very_high": defaultValue = 999.0; break;
        }
        return plugin.getConfig().getDouble("severity." + severity + ".max_speed", defaultValue);
    }

    // Color formatting methods
    public String getColor(String colorKey) {
        // A missing colour key falls back to &f, and '&' codes are converted into the section-sign
        // codes that the chat client renders.
        return ChatColor.translateAlternateColorCodes('&',
                plugin.getConfig().getString("alert_colors." + colorKey, "&f"));
    }

    public String getPrefix() {
        return ChatColor.translateAlternateColorCodes('&',
                plugin.getConfig().getString("alert_format.prefix", "&b[XrayDetector]&f"));
    }

    public String formatPlayerName(String playerName) {
        String format = plugin.getConfig().getString("alert_format.player_format", "&b{player}&f");
        // The name is substituted before translation, so the format's colour codes and the name
        // come back as one coloured string.
        return ChatColor.translateAlternateColorCodes('&', format.replace("{player}", playerName));
    }

    public String formatSeverity(String severity) {
        String format = plugin.getConfig().getString("alert_format.severity_format", "&7[{severity}]&f");
        // The severity colour comes from alert_colors.severity_<name>, such as
        // alert_colors.severity_high, and after the uppercased name the text switches to gray for
        // the rest of the format.
        String severityColor = getColor("severity_" + severity.toLowerCase());
        return ChatColor.translateAlternateColorCodes('&',
                format.replace("{severity}", severityColor + severity.toUpperCase() + ChatColor.GRAY));
    }

    // Suspicion level calculation
    public String getSuspicionLevel(int points) {
        // Tiers are tested from the highest threshold down, so with defaults 120 points reads Very
        // High Suspicion and 19 reads Low Suspicion; configured thresholds are used in this fixed
        // order and are not re-sorted.
        int almostSurely = plugin.getConfig().getInt("suspicion_levels.almost_surely_xray", 200);
        int veryHigh = plugin.getConfig().getInt("suspicion_levels.very_high_suspicion", 100);
        int high = plugin.getConfig().getInt("suspicion_levels.high_suspicion", 50);
        int medium = plugin.getConfig().getInt("suspicion_levels.medium_suspicion", 20);

        if (points >= almostSurely) {
            return ChatColor.DARK_RED + "Almost Surely an X-rayer";
        } else if (points >= veryHigh) {
            return ChatColor.RED + "Very High Suspicion";
        } else if (points >= high) {
            return ChatColor.GOLD + "High Suspicion";
        } else if (points >= medium) {
            return ChatColor.YELLOW + "Medium Suspicion";
        } else {
            return ChatColor.GREEN + "Low Suspicion";
        }
    }

    // Untracked ores management
    public List<String> getUntrackedOres() {
        // addUntrackedOre stores entries in uppercase so that they match Material.name() in
        // isOreUntracked; an entry written in lowercase directly in the config would not match.
        return plugin.getConfig().getStringList("untracked_ores");
    }

    public void addUntrackedOre(String ore) {
        List<String> ores = getUntrackedOres();
        // Uppercasing before the contains check keeps out duplicates whatever case the caller
        // used, so "diamond_ore" and "DIAMOND_ORE" become one entry.
        if (!ores.contains(ore.toUpperCase())) {
            ores.add(ore.toUpperCase());
            plugin.getConfig().set("untracked_ores", ores);
            plugin.saveConfig();
        }
    }

    public void removeUntrackedOre(String ore) {
        List<String> ores = getUntrackedOres();
        // Removing a name that is absent leaves the list unchanged, but the list is still
        // rewritten and saved.
        ores.remove(ore.toUpperCase());
        plugin.getConfig().set("untracked_ores", ores);
        plugin.saveConfig();
    }

    public boolean isOreUntracked(Material ore) {
        List<String> untrackedOres = getUntrackedOres();
        return untrackedOres.contains(ore.name());
    }

    // Per-ore configuration methods
    public int getOresThresholdForOre(Material ore) {
        String path = "per_ore_thresholds." + ore.name() + ".ores_threshold";
        // contains() separates an absent key from one set to 0, so a per-ore value of 0 is used
        // instead of the global one. With per_ore_thresholds.DIAMOND_ORE.ores_threshold set to 3,
        // diamond ore triggers at 3 while other ores use the global default of 10.
        if (plugin.getConfig().contains(path)) {
            return plugin.getConfig().getInt(path);
        }
        // If not configured for this ore, use global default
        return getOresThreshold();
    }

    public int getTimeWindowForOre(Material ore) {
        String path = "per_ore_thresholds." + ore.name() + ".time_window";
        // The same override rule applies here: only ores with their own time_window key differ
        // from the global window, which defaults to 60 seconds.
        if (plugin.getConfig().contains(path)) {
            return plugin.getConfig().getInt(path);
        }
        // If not configured for this ore, use global default
        return getTimeWindow();
    }

    public void reload() {
        // This only re-reads the file; no values are cached in this class, so nothing else needs
        // resetting.
        plugin.reloadConfig();
    }
}
