/*
 * Each test gets a fresh server and plugin folder from ConsoleTestBase, drives the plugin with
 * console lines, then checks the chat text, config.yml on disk and detections.log. Console lines
 * are "join Name perm...", "break Name ORE [count]", "quit Name", "as Name command" and plain
 * commands run by the console. Each run() call empties the output buffer after reading it, so an
 * assertion sees only what its own lines printed. Bukkit's static calls reach whichever server
 * start() made last.
 */
package com.renvirix.xraydetector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvirix.xraydetector.utils.PlayerDataManager;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/**
 * One test for each job of the plugin, from the console as a user runs it.
 */
class JobsTest extends ConsoleTestBase {

    @Test
    void startWritesConfigAndLogHeaderAndStopDisables() throws Exception {
        // started holds the output of the lineless run() at the end of start(), which is the
        // output of loading and enabling.
        assertTrue(started.contains("INFO [XrayDetector] XrayDetector v1.0 has been enabled!"));
        try (InputStream jarConfig = getClass().getResourceAsStream("/config.yml")) {
            // The first start must leave config.yml exactly as packed in the jar, character for
            // character.
            assertEquals(new String(jarConfig.readAllBytes(), StandardCharsets.UTF_8), read("config.yml"));
        }
        List<String> header = List.of(
                "=== XrayDetector Detection Log Started ===",
                "Log Format: [Timestamp] Player | Ores: X | Time: Y.Ys | Severity: Z | Points: +X (Total: Y)",
                "==========================================");
        // Before any detection, detections.log holds only the three header lines that detections()
        // skips.
        assertEquals(header, Files.readAllLines(file("detections.log")));
        // Changes the threshold from its default of 10, so the restart below can show that the
        // edited file is read back.
        run("xray set ores 4");
        server.stop();
        assertTrue(run().contains("INFO [XrayDetector] XrayDetector has been disabled!"));

        // A restart in the same folder keeps the edited config and writes no second header.
        start();
        // start() makes a new server on the same @TempDir folder, so a threshold of 4 can only
        // come from the edited config.yml.
        assertTrue(run("xray test").contains("Ores Threshold: 4"));
        // The file is unchanged, so an existing log gets no new header on start.
        assertEquals(header, Files.readAllLines(file("detections.log")));
    }

    @Test
    void helpForConsoleAndAliasesAndRefusalWithoutPermission() {
        for (String line : List.of("xray", "xray foo", "xr", "xraydetector")) {
            // Bare commands, unknown subcommands and both aliases all print the help box.
            assertTrue(run(line).contains("[CONSOLE] \u2551  XrayDetector Commands"), line);
        }
        // A join with no words after the name grants no permissions.
        run("join Steve");
        for (String sub : List.of("", "toggle", "set ores 3", "tp Steve", "chances list", "clear", "untrack list",
                "test", "lastore Steve", "ban Steve", "reload")) {
            // After strip(), the refusal must be the whole output, so no subcommand, even the bare
            // one, prints anything else for an unpermitted player.
            assertEquals("[Steve] You don't have permission to use this command.", run("as Steve xray " + sub).strip(), sub);
        }
    }

    @Test
    void toggleSavesAtOnceAndNothingIsRecordedWhileDisabled() throws Exception {
        assertTrue(run("xray toggle").contains("X-ray detection system has been disabled."));
        // The flag is on disk straight after the toggle, with no reload in between.
        assertTrue(read("config.yml").contains("enabled: false"));
        // Ten diamonds would reach the default threshold of 10, yet while disabled neither a last
        // ore nor a detection is kept.
        run("join Steve", "break Steve DIAMOND_ORE 10");
        assertTrue(run("xray lastore Steve").contains("Steve has not mined any ores yet."));
        assertTrue(detections().isEmpty());
        assertTrue(run("xray toggle").contains("X-ray detection system has been enabled."));
        assertTrue(read("config.yml").contains("enabled: true"));
    }

    @Test
    void setSavesThresholdAndWindowAndRejectsBadInput() throws Exception {
        assertTrue(run("xray set ores 3").contains("Ores threshold set to 3."));
        assertTrue(run("xray set time 120").contains("Time window set to 120 seconds."));
        String config = read("config.yml");
        // Both values are written to config.yml at once.
        assertTrue(config.contains("ores_threshold: 3") && config.contains("time_window: 120"), config);
        String test = run("xray test");
        assertTrue(test.contains("Ores Threshold: 3") && test.contains("Time Window: 120s"), test);
        // Each bad input answers with exactly one line.
        assertEquals("[CONSOLE] Invalid number: abc", run("xray set ores abc").strip());
        assertEquals("[CONSOLE] Invalid type. Use 'ores' or 'time'.", run("xray set foo 3").strip());
        assertEquals("[CONSOLE] Usage: /xray set <ores|time> <value>", run("xray set ores").strip());
    }

    @Test
    void tpMovesTheAdminToThePlayerInSpectator() {
        run("join Admin xray.admin");
        // Keeps the location text printed on join, to compare with the teleport target.
        String steveAt = run("join Steve").strip().replace("* Steve joined at ", "");
        String out = run("as Admin xray tp Steve");
        assertTrue(out.contains("* Admin teleported to " + steveAt), out);
        assertTrue(out.contains("* Admin game mode SPECTATOR"), out);
        assertTrue(out.contains("* Admin tab-list name reset"), out);
        // Admin is hidden from Steve only, not from himself.
        assertTrue(out.contains("* Steve no longer sees Admin") && !out.contains("* Admin no longer sees"), out);
        assertTrue(out.contains("[Admin] [XrayDetector] Teleported to Steve in spectator mode"), out);
        // The console can't teleport, so tp is refused before the player is looked up.
        assertEquals("[CONSOLE] Only players can use this command.", run("xray tp Steve").strip());
        assertEquals("[Admin] Player not found: Nobody", run("as Admin xray tp Nobody").strip());
    }

    @Test
    void chancesListRanksPlayersByPointsAndOfflineAsUnknown() {
        assertEquals("[CONSOLE] [XrayDetector] No player data available.", run("xray chances list").strip());
        assertEquals("[CONSOLE] Usage: /xray chances list", run("xray chances").strip());
        // Alex's 10 iron ores reach the threshold once: +5. Steve's 10th diamond scores +5 and the
        // 11th, still at or over the threshold, scores +5 more: 10 in all. Alex quits before the
        // list is printed.
        run("join Alex", "join Steve", "break Alex IRON_ORE 10", "break Steve DIAMOND_ORE 11", "quit Alex");
        assertEquals("""
                [CONSOLE] === X-ray Chances List ===
                [CONSOLE] #1 - Steve: 10 points (Low Suspicion)
                [CONSOLE] #2 - Unknown: 5 points (Low Suspicion)
                """, run("xray chances list"));
    }

    @Test
    void clearForgetsPointsAndHistory() {
        run("join Steve", "break Steve DIAMOND_ORE 10");
        assertTrue(run("xray clear").contains("All player suspicion data has been cleared!"));
        // After clear, the list is empty again, as before anything was mined.
        assertTrue(run("xray chances list").contains("No player data available."));
        assertTrue(run("xray lastore Steve").contains("Steve has not mined any ores yet."));
    }

    @Test
    void untrackedOreIsSavedListedAndNotCounted() throws Exception {
        assertTrue(run("xray untrack list").contains("No ores are currently untracked."));
        // The ore name is upper-cased before it is saved and echoed.
        assertTrue(run("xray untrack add diamond_ore").contains("DIAMOND_ORE has been added to untracked ores."));
        assertTrue(read("config.yml").contains("- DIAMOND_ORE"));
        assertTrue(run("xray untrack list").contains("[CONSOLE] - DIAMOND_ORE"));
        run("join Steve", "break Steve DIAMOND_ORE 10");
        // Breaks of an untracked ore are not even kept as the last ore.
        assertTrue(run("xray lastore Steve").contains("Steve has not mined any ores yet."));
        assertTrue(run("xray untrack remove diamond_ore").contains("DIAMOND_ORE has been removed from untracked ores."));
        // Removal takes the entry out of config.yml too.
        assertFalse(read("config.yml").contains("- DIAMOND_ORE"));
        assertEquals("[CONSOLE] Usage: /xray untrack add <ore>", run("xray untrack add").strip());
        assertEquals("[CONSOLE] Usage: /xray untrack <add|remove|list> [ore]", run("xray untrack foo").strip());
    }

    @Test
    void testShowsLiveConfigAndData() {
        // Steve's 10 diamonds are scored before IRON_ORE is untracked and detection is turned off.
        run("join Steve", "break Steve DIAMOND_ORE 10", "xray untrack add IRON_ORE", "xray toggle");
        assertEquals("""
                [CONSOLE] === XrayDetector Test Results ===
                [CONSOLE] Plugin Status: Disabled
                [CONSOLE] Ores Threshold: 10
                [CONSOLE] Time Window: 60s
                [CONSOLE] Alert Cooldown: 30s
                [CONSOLE] Untracked Ores: 1
                [CONSOLE] Total Tracked Players: 1
                [CONSOLE] All systems operational!
                """, run("xray test"));
    }

    @Test
    void lastoreShowsTheLastOreOfAnyOrOneType() {
        run("join Steve", "break Steve IRON_ORE", "break Steve COAL_ORE");
        // With no ore type, lastore shows the most recent break, here COAL_ORE after IRON_ORE.
        String last = run("xray lastore Steve");
        assertTrue(last.contains("Last ore mined by Steve:") && last.contains("Ore: COAL_ORE")
                && last.contains(" seconds ago"), last);
        // The ore type is matched without regard to case.
        assertTrue(run("xray lastore Steve iron_ore").contains("Ore: IRON_ORE"));
        // A valid ore that was never mined gives the same message as no ores at all.
        assertTrue(run("xray lastore Steve gold_ore").contains("Steve has not mined any ores yet."));
        // dirt is refused as an ore type before any lookup.
        assertEquals("[CONSOLE] Invalid ore type: dirt", run("xray lastore Steve dirt").strip());
        run("quit Steve");
        // lastore finds only online players, so a recorded player who quit is not found.
        assertEquals("[CONSOLE] Player not found: Steve", run("xray lastore Steve").strip());
    }

    @Test
    void banBansKicksAndAnnounces() {
        run("join Admin xray.admin", "join Steve", "join Alex");
        assertEquals("[CONSOLE] Only players can use this command.", run("xray ban Steve").strip());
        String out = run("as Admin xray ban Steve");
        // The ban is by name, with Admin as its source, and is followed by a kick with the same
        // reason.
        assertTrue(out.contains("* Steve banned: You have been banned for X-raying! (source Admin)"), out);
        assertTrue(out.contains("* Steve kicked: You have been banned for X-raying!"), out);
        for (String receiver : List.of("Admin", "Alex", "CONSOLE")) {
            // The broadcast reaches every online player, Steve now gone, and the console.
            assertTrue(out.contains("[" + receiver + "] Steve was banned from this server for X-raying"), receiver);
        }
        assertTrue(out.contains("[Admin] [XrayDetector] Steve has been banned for X-raying."), out);
        // The ban outlasts the kick: Steve is refused on his next join and stays offline.
        assertTrue(run("join Steve").contains("Steve may not join, banned: You have been banned for X-raying!"));
        assertNull(Bukkit.getPlayer("Steve"));
    }

    @Test
    void reloadReadsTheEditedConfig() throws Exception {
        // editConfig fails the test unless the default config holds the exact text to replace.
        assertTrue(editConfig("ores_threshold: 10", "ores_threshold: 7").contains("Configuration reloaded successfully."));
        assertTrue(run("xray test").contains("Ores Threshold: 7"));
    }

    @Test
    void reachingTheThresholdScoresLogsAndAlerts() throws Exception {
        // xray.alerts is what lets Admin receive the alert.
        run("join Admin xray.admin xray.alerts", "join Steve");
        // Nine ores stay below the threshold of 10: no output.
        assertEquals("", run("break Steve DIAMOND_ORE 9"));
        // The 10th ore reaches it. The time shown is the 60 s window, not the time the breaks
        // took, and LOW gives +5.
        assertEquals("[Admin] [XrayDetector] Steve mined 10 ores in 60.0 seconds [LOW] (+5 points, Total: 5)",
                run("break Steve DIAMOND_ORE").strip());
        List<String> log = detections();
        assertEquals(1, log.size());
        // The log line is the chat alert with a timestamp in front.
        assertTrue(log.get(0).matches("\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d] Steve \\| Ores: 10 \\| "
                + "Time: 60\\.0s \\| Severity: LOW \\| Points: \\+5 \\(Total: 5\\)"), log.get(0));
    }

    @Test
    void apiGivesTheLiveManagers() throws Exception {
        XrayDetector api = XrayDetector.getInstance();
        assertSame(plugin, api);
        // With the threshold at 3, three gold ores give one LOW detection worth 5 points.
        run("xray set ores 3", "join Steve", "break Steve GOLD_ORE 3");
        assertEquals(3, api.getConfigManager().getOresThreshold());
        Player steve = Bukkit.getPlayer("Steve");
        UUID id = steve.getUniqueId();
        PlayerDataManager data = api.getPlayerDataManager();
        assertEquals(5, data.getPlayerPoints(id));
        // getTopPlayers gives entries whose keys are player UUIDs.
        assertEquals(id, data.getTopPlayers(1).get(0).getKey());
        assertEquals(Material.GOLD_ORE, data.getLastOre(id).getOre());
        // The window is given in milliseconds; all three breaks fall inside 60 000.
        assertEquals(3, data.getRecentMines(steve, 60_000).size());
        api.getDetectionLogger().logDetection("Alex", 1, 2.0, "high", 3, 4);
        // Called directly, the logger upper-cases the severity and writes a line after Steve's
        // detection, at index 1 past the header.
        assertTrue(detections().get(1).endsWith("] Alex | Ores: 1 | Time: 2.0s | Severity: HIGH | Points: +3 (Total: 4)"));
    }
}
