/*
 * Tests the scoring rules under the commands: how severity is chosen, per-ore overrides, the
 * sliding time window, which blocks and players are skipped, who gets alerts and when, the
 * suspicion-level bands and the chances ranking. Each test reshapes the config first with set
 * commands or editConfig, which edits config.yml and reloads it, then breaks ores and reads
 * detections.log or the chat output.
 */
package com.renvirix.xraydetector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvirix.xraydetector.utils.ConfigManager;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules, branches and error paths that the jobs rest on.
 */
class RulesTest extends ConsoleTestBase {

    @Test
    void severityNeedsBothCountAndSpeedAndFallsBackToLow() throws Exception {
        // Medium points go to 15, so a medium detection can't be confused with low's 5.
        editConfig("  medium:\n    points: 5", "  medium:\n    points: 15");
        run("join Steve", "xray set ores 15");
        // 15 ores in 60 s is 0.25 ores/s: medium by count and by speed.
        run("break Steve DIAMOND_ORE 15", "xray set time 120");
        // 15 ores in 120 s is 0.125 ores/s: medium's count but too slow for it, too many for low.
        run("break Steve IRON_ORE 15");
        List<String> log = detections();
        assertTrue(log.get(0).endsWith("Ores: 15 | Time: 60.0s | Severity: MEDIUM | Points: +15 (Total: 15)"), log.get(0));
        // The fallback to LOW gives +5, making the total 15 + 5 = 20.
        assertTrue(log.get(1).endsWith("Ores: 15 | Time: 120.0s | Severity: LOW | Points: +5 (Total: 20)"), log.get(1));
    }

    @Test
    void perOreThresholdOverridesOnlyThatOre() throws Exception {
        // Only diamonds get a threshold of 3 in a 30 s window; iron keeps the default of 10, so
        // its 9 breaks trigger nothing.
        editConfig("per_ore_thresholds: {}", "per_ore_thresholds:\n  DIAMOND_ORE:\n    ores_threshold: 3\n    time_window: 30");
        run("join Steve", "break Steve DIAMOND_ORE 3", "break Steve IRON_ORE 9");
        List<String> log = detections();
        assertEquals(1, log.size());
        assertTrue(log.get(0).contains("] Steve | Ores: 3 | Time: 30.0s |"), log.get(0));
    }

    @Test
    void oresOlderThanTheWindowNoLongerCount() throws Exception {
        run("join Steve", "xray set ores 2", "xray set time 1", "break Steve COAL_ORE");
        // 1100 ms is just past the 1 s window, so the first coal ore no longer counts and the
        // second break finds only itself.
        Thread.sleep(1100);
        run("break Steve COAL_ORE");
        assertTrue(detections().isEmpty());
        // The second and third ores both fall inside the window, reaching the threshold of 2.
        run("break Steve COAL_ORE");
        assertEquals(1, detections().size());
    }

    @Test
    void stoneAndBypassHoldersAreIgnored() throws Exception {
        // STONE is not tracked, and the xray.bypass permission keeps a player's ores from being
        // recorded at all.
        run("join Steve", "join Miner xray.bypass", "break Steve STONE 10", "break Miner DIAMOND_ORE 10");
        assertTrue(detections().isEmpty());
        assertTrue(run("xray lastore Steve").contains("Steve has not mined any ores yet."));
        assertTrue(run("xray lastore Miner").contains("Miner has not mined any ores yet."));
    }

    @Test
    void alertsReachOnlyHoldersAndNotInsideTheCooldown() throws Exception {
        run("join Staff xray.alerts", "join Admin xray.admin", "join Steve");
        String alert = run("break Steve DIAMOND_ORE 10");
        assertEquals(1, alert.lines().count(), alert);
        // Only Staff, who holds xray.alerts, gets the alert; xray.admin alone gets none.
        assertTrue(alert.startsWith("[Staff] [XrayDetector] Steve mined 10 ores"), alert);
        // Inside the 30 s cooldown: logged and scored, no chat alert.
        assertEquals("", run("break Steve DIAMOND_ORE"));
        assertEquals(2, detections().size());
        assertTrue(detections().get(1).endsWith("Points: +5 (Total: 10)"));
        editConfig("alert_cooldown: 30", "alert_cooldown: 0");
        // With the cooldown at 0 the 12th ore alerts at once.
        assertTrue(run("break Steve DIAMOND_ORE").startsWith("[Staff] [XrayDetector] Steve mined 12 ores"));
    }

    @Test
    void suspicionLevelBoundaries() {
        ConfigManager config = XrayDetector.getInstance().getConfigManager();
        Object[][] cases = {
            {19, "Low Suspicion"}, {20, "Medium Suspicion"}, {49, "Medium Suspicion"}, {50, "High Suspicion"},
            {99, "High Suspicion"}, {100, "Very High Suspicion"}, {199, "Very High Suspicion"},
            {200, "Almost Surely an X-rayer"},
        };
        for (Object[] c : cases) {
            assertTrue(config.getSuspicionLevel((Integer) c[0]).endsWith((String) c[1]), c[0] + " points");
        }
    }

    @Test
    void chancesListHoldsTheTenWithMostPointsInOrder() {
        // Player Pi breaks 9 + i diamonds: i detections, 5 * i points.
        for (int i = 1; i <= 12; i++) {
            run("join P" + i, "break P" + i + " DIAMOND_ORE " + (9 + i));
        }
        // Skips the title line, leaving one line per ranked player.
        List<String> rows = run("xray chances list").lines().skip(1).toList();
        assertEquals(10, rows.size());
        for (int rank = 1; rank <= 10; rank++) {
            // Rank r holds P(13 - r): P12 comes first with 60 points, and P1 and P2 fall outside
            // the ten.
            int i = 13 - rank;
            assertTrue(rows.get(rank - 1).startsWith("[CONSOLE] #" + rank + " - P" + i + ": " + 5 * i + " points"),
                    rows.get(rank - 1));
        }
    }

    @Test
    void shortCommandsAnswerTheirUsage() {
        run("join Admin xray.admin");
        assertEquals("[Admin] Usage: /xray tp <player>", run("as Admin xray tp").strip());
        assertEquals("[Admin] Usage: /xray ban <player>", run("as Admin xray ban").strip());
        assertEquals("[CONSOLE] Usage: /xray lastore <player> [ore_type]", run("xray lastore").strip());
        assertEquals("[CONSOLE] Usage: /xray untrack <add|remove|list> [ore]", run("xray untrack").strip());
        // remove answers with its own usage line, not the general untrack one.
        assertEquals("[CONSOLE] Usage: /xray untrack remove <ore>", run("xray untrack remove").strip());
    }
}
