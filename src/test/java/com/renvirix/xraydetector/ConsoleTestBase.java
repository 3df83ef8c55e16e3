package com.renvirix.xraydetector;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the plugin on the stand-in server as a server does (plugin.yml, onEnable) in a folder of
 * its own, and drives it through console lines.
 */
abstract class ConsoleTestBase {

    @TempDir
    Path plugins;
    StandInServer server;
    Plugin plugin;
    /** What the server printed while it loaded and enabled the plugin. */
    String started;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(new PrintStream(out, true, StandardCharsets.UTF_8));
        plugin = server.load(getClass().getClassLoader(), plugins.toFile());
        started = run();
    }

    /**
     * Runs console lines and returns what they printed.
     */
    String run(String... lines) {
        for (String line : lines) {
            server.handle(line);
        }
        String printed = out.toString(StandardCharsets.UTF_8);
        out.reset();
        return printed;
    }

    Path file(String name) {
        return plugins.resolve("XrayDetector").resolve(name);
    }

    String read(String name) throws IOException {
        return Files.readString(file(name));
    }

    /**
     * The lines of detections.log after its three header lines.
     */
    List<String> detections() throws IOException {
        List<String> lines = Files.readAllLines(file("detections.log"));
        return lines.subList(3, lines.size());
    }

    /**
     * Edits config.yml on disk, as an admin would, and runs {@code xray reload}; returns what that printed.
     */
    String editConfig(String from, String to) throws IOException {
        String text = read("config.yml");
        assertTrue(text.contains(from), from);
        Files.writeString(file("config.yml"), text.replace(from, to));
        return run("xray reload");
    }
}
