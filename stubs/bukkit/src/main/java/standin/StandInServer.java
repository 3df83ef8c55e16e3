/*
 * Stand-in for a Minecraft server running Bukkit. It is no game: it loads a plugin the way a
 * server does (plugin.yml, main class, data folder plugins/<name>/, commands and aliases,
 * onEnable) and reads a console on standard input, where players join and quit, break blocks and
 * run commands. It prints each message that a player or the console receives, each change the
 * plugin makes to a player, and the plugin's log. Colour codes are left out of what it prints.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.BanEntry;
import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps one plugin, its listeners, commands, online players and bans in memory, and routes each
 * console line to a join, a quit, a block-break event or a command dispatch.
 */
public class StandInServer implements Server, PluginManager {

    private static final String CONSOLE_LINES = "Console lines: join <name> [permission ...], quit <name>, "
            + "break <name> <MATERIAL> [count], as <name> <command line>, stop, or a command";

    private final PrintStream out;
    private final Logger logger = new Logger("Server", null) {
    };
    /** Online players by lower-case name. */
    private final Map<String, Player> online = new LinkedHashMap<>();
    /** Commands by lower-case name and alias. */
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    /** Ban reasons by lower-case name. */
    private final Map<String, String> bans = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[CONSOLE] " + message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };
    private Plugin plugin;
    private int joins;

    public StandInServer(PrintStream out) {
        this.out = out;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print(record.getLevel() + " [" + record.getLoggerName() + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: java -jar <stand-in server jar> <plugin jar>");
            System.exit(2);
        }
        StandInServer server = new StandInServer(System.out);
        URL jar = new File(args[0]).toURI().toURL();
        server.load(new URLClassLoader(new URL[] {jar}, StandInServer.class.getClassLoader()), new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                server.handle(line);
            } catch (RuntimeException e) {
                server.print("Could not run '" + line + "': " + e + ". " + CONSOLE_LINES);
            }
        }
        server.stop();
    }

    /**
     * Loads the plugin that plugin.yml in this class loader names, with its data folder under
     * pluginsFolder, registers its commands and enables it.
     */
    public Plugin load(ClassLoader loader, File pluginsFolder) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin javaPlugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                .getDeclaredConstructor().newInstance();
        javaPlugin.init(this, description, new File(pluginsFolder, description.getName()));
        description.getCommands().forEach((name, properties) -> {
            Map<String, Object> props = properties == null ? Map.of() : properties;
            PluginCommand command = new PluginCommand((String) props.getOrDefault("usage", "/<command>"));
            // Only the bare name and its aliases are registered here, not the plugin-prefixed form
            // that a Bukkit server also accepts.
            commands.put(name.toLowerCase(), command);
            for (Object alias : (List<?>) props.getOrDefault("aliases", List.of())) {
                commands.put(alias.toString().toLowerCase(), command);
            }
        });
        plugin = javaPlugin;
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        plugin.onDisable();
    }

    /**
     * Runs one console line.
     */
    public void handle(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "" -> {
            }
            case "join" -> join(words[1], Set.of(Arrays.copyOfRange(words, 2, words.length)));
            case "quit" -> quit(words[1]);
            case "break" -> {
                Player player = onlinePlayer(words[1]);
                Material material = Material.valueOf(words[2].toUpperCase());
                int count = words.length > 3 ? Integer.parseInt(words[3]) : 1;
                for (int i = 0; i < count; i++) {
                    fire(new BlockBreakEvent(() -> material, player));
                }
            }
            case "as" -> dispatch(onlinePlayer(words[1]), line.trim().split("\\s+", 3)[2]);
            default -> dispatch(console, line);
        }
    }

    private void join(String name, Set<String> permissions) {
        String banReason = bans.get(name.toLowerCase());
        if (banReason != null) {
            print("* " + name + " may not join, banned: " + banReason);
            return;
        }
        joins++;
        Location location = new Location(16.0 * joins, 64.0, -16.0 * joins);
        online.put(name.toLowerCase(), new StandInPlayer(this, name, permissions, location));
        print("* " + name + " joined at " + format(location));
    }

    void quit(String name) {
        if (online.remove(name.toLowerCase()) != null) {
            print("* " + name + " left");
        }
    }

    private Player onlinePlayer(String name) {
        Player player = getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().replaceFirst("^/", "").split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * Hands the event to every registered @EventHandler method that takes its type.
     */
    private void fire(Object event) {
        // Handlers run in registration order, ignoring EventPriority and ignoreCancelled, and a
        // throwing handler stops the whole line. A Bukkit server sorts handlers by priority, logs
        // a handler's exception and goes on to the next handler.
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (InvocationTargetException e) {
                        throw new IllegalStateException("Event handler failed", e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    void print(String line) {
        out.println(line.replaceAll("\u00A7.", ""));
    }

    static String format(Location location) {
        return location.getX() + ", " + location.getY() + ", " + location.getZ();
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        listeners.add(listener);
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(online.values());
    }

    @Override
    public Player getPlayer(String name) {
        // Only an exact name matches here, in any case. A Bukkit server's getPlayer(String) also
        // accepts a unique prefix of an online player's name.
        return online.get(name.toLowerCase());
    }

    @Override
    public Player getPlayer(UUID id) {
        return online.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public BanList getBanList(BanList.Type type) {
        // The ban type and expiry are ignored, and bans last only in this map while the process
        // runs. A Bukkit server keeps them in its ban list files.
        return (target, reason, expires, source) -> {
            bans.put(target.toLowerCase(), reason);
            print("* " + target + " banned: " + reason + " (source " + source + ")");
            return () -> reason;
        };
    }

    @Override
    public int broadcastMessage(String message) {
        Collection<? extends Player> players = getOnlinePlayers();
        players.forEach(p -> p.sendMessage(message));
        console.sendMessage(message);
        return players.size();
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }
}
