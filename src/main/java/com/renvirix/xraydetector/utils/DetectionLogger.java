package com.renvirix.xraydetector.utils;

import com.renvirix.xraydetector.XrayDetector;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends one line per detection to detections.log in the plugin data folder.
 */
public class DetectionLogger {

    private final XrayDetector plugin;
    private final File logFile;
    private final SimpleDateFormat dateFormat;

    public DetectionLogger(XrayDetector plugin) {
        this.plugin = plugin;
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Create the plugin data folder if it doesn't exist
        File dataFolder = plugin.getDataFolder();
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }

        // Initialize log file
        this.logFile = new File(dataFolder, "detections.log");
        // The header is written only when the file is newly created, so restarts append to an
        // existing log without a new header.
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
                logInitialMessage();
            } catch (IOException e) {
                plugin.getLogger().severe("Failed to create detection log file: " + e.getMessage());
            }
        }
    }

    private void logInitialMessage() {
        logToFile("=== XrayDetector Detection Log Started ===");
        logToFile("Log Format: [Timestamp] Player | Ores: X | Time: Y.Ys | Severity: Z | Points: +X (Total: Y)");
        logToFile("==========================================");
    }

    /**
     * Log a detection event to the file
     *
     * @param playerName Player's name
     * @param oreCount Number of ores mined
     * @param timeWindow Time window in seconds
     * @param severity Alert severity level
     * @param pointsAdded Points added for this detection
     * @param totalPoints Player's total points after this detection
     */
    public void logDetection(String playerName, int oreCount, double timeWindow,
                             String severity, int pointsAdded, int totalPoints) {
        // The timestamp uses the server's default time zone, in the same pattern as the header.
        String timestamp = dateFormat.format(new Date());
        String logEntry = String.format(
                "[%s] %s | Ores: %d | Time: %.1fs | Severity: %s | Points: +%d (Total: %d)",
                timestamp,
                playerName,
                oreCount,
                timeWindow,
                severity.toUpperCase(),
                pointsAdded,
                totalPoints
        );

        logToFile(logEntry);
    }

    private void logToFile(String message) {
        // Opens in append mode and closes after each line, so every entry is flushed before the
        // call returns. Write failures only produce a warning and are never rethrown.
        try (PrintWriter writer = new PrintWriter(new FileWriter(logFile, true))) {
            writer.println(message);
        } catch (IOException e) {
            plugin.getLogger().warning("Failed to write to detection log: " + e.getMessage());
        }
    }
}
