/*
 * Turns block breaks into x-ray suspicion scores. A broken ore that is in the fixed ore set and
 * not marked untracked in config is recorded through PlayerDataManager, and the player's recent
 * breaks of that same ore are then counted over the ore's configured window. Once that count
 * reaches the ore's threshold, checkAndAlert derives a speed, picks a severity band from
 * ConfigManager and adds that band's points. sendAlert then logs the detection and messages staff.
 * Chat alerts are limited per player by an in-memory cooldown map, but logging and points are not.
 */
package com.renvirix.xraydetector.listeners;

import com.renvirix.xraydetector.XrayDetector;
import com.renvirix.xraydetector.utils.ConfigManager;
import com.renvirix.xraydetector.utils.PlayerDataManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

public class OreBreakListener implements Listener {

    private final XrayDetector plugin;
    private final ConfigManager configManager;
    private final PlayerDataManager dataManager;
    /**
     * Wall-clock millis of the last chat alert sent to staff, keyed by player UUID; it is held
     * only by this listener instance and is read and written only in sendAlert.
     */
    private final Map<UUID, Long> lastAlertTime;

    // Predefined ores that we track
    private static final Set<Material> ORES = new HashSet<>(Arrays.asList(
            Material.COAL_ORE, Material.DEEPSLATE_COAL_ORE,
            Material.IRON_ORE, Material.DEEPSLATE_IRON_ORE,
            Material.GOLD_ORE, Material.DEEPSLATE_GOLD_ORE,
            Material.DIAMOND_ORE, Material.DEEPSLATE_DIAMOND_ORE,
            Material.EMERALD_ORE, Material.DEEPSLATE_EMERALD_ORE,
            Material.LAPIS_ORE, Material.DEEPSLATE_LAPIS_ORE,
            Material.REDSTONE_ORE, Material.DEEPSLATE_REDSTONE_ORE,
            Material.COPPER_ORE, Material.DEEPSLATE_COPPER_ORE,
            Material.NETHER_GOLD_ORE,
            Material.NETHER_QUARTZ_ORE,
            Material.ANCIENT_DEBRIS
    ));

    /**
     * The config and data managers are fetched once here, so the plugin must have created them
     * before this listener is constructed.
     */
    public OreBreakListener(XrayDetector plugin) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
        this.dataManager = plugin.getPlayerDataManager();
        this.lastAlertTime = new HashMap<>();
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        // The enabled flag is read on every break, so toggling it takes effect on the next event
        // without re-registering the listener.
        if (!configManager.isEnabled()) {
            return;
        }

        Player player = event.getPlayer();

        // Skip if player has bypass permission
        if (player.hasPermission("xray.bypass")) {
            return;
        }

        Material block = event.getBlock().getType();

        // Check if it's a tracked ore
        if (!ORES.contains(block)) {
            // Any block outside ORES, such as stone, stops here before anything is recorded or
            // counted.
            return;
        }

        // Check if ore is in untracked list FIRST
        if (configManager.isOreUntracked(block)) {
            // Don't track this ore, but still return early
            // This ensures it never counts for detection
            return;
        }

        // Record the ore mine
        dataManager.recordOreMine(player, block);

        // Get thresholds for this specific ore (with fallback to defaults)
        int oresThreshold = configManager.getOresThresholdForOre(block);
        // Config windows are whole seconds; the 1000L literal makes the product a long, so 60
        // becomes 60000 ms.
        long timeWindowMs = configManager.getTimeWindowForOre(block) * 1000L;

        // Get recent mines of the same ore type within specific time window
        List<PlayerDataManager.OreMineEvent> recentMines =
                dataManager.getRecentMinesOfType(player, block, timeWindowMs);

        // The count includes the break recorded just above, so with a threshold of 10 the tenth
        // break of that ore inside the window is the first to trigger.
        int oreCount = recentMines.size();

        // Check if threshold is met for this specific ore
        if (oreCount >= oresThreshold) {
            // Every further break while the count stays at or above the threshold triggers again
            // and adds points each time; the cooldown holds back only the chat message.
            checkAndAlert(player, oreCount, timeWindowMs);
        }
    }

    private void checkAndAlert(Player player, int oreCount, long timeWindowMs) {
        // Calculate mining speed
        double timeWindowSec = timeWindowMs / 1000.0;
        // Speed is ores per second over the whole configured window, not over the span the breaks
        // actually took; 12 ores in a 60 s window gives 0.2.
        double miningSpeed = oreCount / timeWindowSec;
        
        // Determine severity
        String severity = determineSeverity(oreCount, miningSpeed);
        
        // Get points for severity
        int points = configManager.getSeverityPoints(severity);
        
        // Add points to player
        dataManager.addPoints(player.getUniqueId(), points);
        
        // Send alert
        sendAlert(player, oreCount, timeWindowSec, severity, points);
    }

    /**
     * Bands are tried from most to least severe, and the first whose ore range and speed range
     * both contain the inputs (inclusive) is returned. Default ranges touch at their edges, so
     * order settles ties: 12 ores at 0.2/s fails very_high and high, then matches medium (11–20
     * ores, 0.2–0.35/s) although 0.2 is also low's maximum. No match yields low.
     */
    private String determineSeverity(int oreCount, double miningSpeed) {
        String[] severityLevels = {"very_high", "high", "medium", "low"};
        
        for (String severity : severityLevels) {
            int minOres = configManager.getSeverityMinOres(severity);
            int maxOres = configManager.getSeverityMaxOres(severity);
            double minSpeed = configManager.getSeverityMinSpeed(severity);
            double maxSpeed = configManager.getSeverityMaxSpeed(severity);
            
            if (oreCount >= minOres && oreCount <= maxOres && 
                miningSpeed >= minSpeed && miningSpeed <= maxSpeed) {
                return severity;
            }
        }
        
        return "low"; // Default fallback
    }

    private void sendAlert(Player player, int oreCount, double timeWindow, String severity, int points) {
        UUID playerId = player.getUniqueId();
        long currentTime = System.currentTimeMillis();
        long alertCooldown = configManager.getAlertCooldown() * 1000L;

        // Get total points for logging
        int totalPoints = dataManager.getPlayerPoints(player.getUniqueId());

        // Log the detection to file
        plugin.getDetectionLogger().logDetection(
                player.getName(),
                oreCount,
                timeWindow,
                severity,
                points,
                totalPoints
        );

        // Check cooldown
        if (lastAlertTime.containsKey(playerId)) {
            long timeSinceLastAlert = currentTime - lastAlertTime.get(playerId);
            // The log entry and the points were already written above, so a suppressed alert still
            // leaves its trace in the file and in the score.
            if (timeSinceLastAlert < alertCooldown) {
                return; // Still in cooldown, don't send alert
            }
        }

        // The timestamp is updated only when a message is actually sent, so the cooldown runs from
        // the last delivered alert, not from the last detection.
        lastAlertTime.put(playerId, currentTime);

        String prefix = configManager.getPrefix();
        String playerName = configManager.formatPlayerName(player.getName());
        String severityFormat = configManager.formatSeverity(severity);
        String primaryColor = configManager.getColor("primary");
        String secondaryColor = configManager.getColor("secondary");

        // The time shown is the configured window, for example "in 60.0 seconds"; each number is
        // wrapped in the primary colour and followed by the secondary colour.
        String message = String.format(
                "%s %s mined %s%d ores%s in %s%.1f seconds%s %s %s(+%d points, Total: %d)%s",
                prefix,
                playerName,
                primaryColor,
                oreCount,
                secondaryColor,
                primaryColor,
                timeWindow,
                secondaryColor,
                severityFormat,
                primaryColor,
                points,
                totalPoints,
                secondaryColor
        );

        // Send to all staff with permission
        for (Player staff : Bukkit.getOnlinePlayers()) {
            // Recipients are chosen by permission; if none is online, the detection exists only in
            // the log file and the points.
            if (staff.hasPermission("xray.alerts")) {
                staff.sendMessage(message);
            }
        }
    }
}
