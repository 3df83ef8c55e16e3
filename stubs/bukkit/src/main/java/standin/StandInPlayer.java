/*
 * Stand-in for a Minecraft server's player: it holds a name, the permissions given at join and a
 * position, and hands what the plugin does to it to the server's output.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

class StandInPlayer implements Player {

    private final StandInServer server;
    private final String name;
    private final Set<String> permissions;
    private Location location;

    StandInPlayer(StandInServer server, String name, Set<String> permissions, Location location) {
        this.server = server;
        this.name = name;
        this.permissions = permissions;
        this.location = location;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The same id for the same name each time it joins, as an offline-mode server gives.
     */
    @Override
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public boolean teleport(Location location) {
        this.location = location;
        server.print("* " + name + " teleported to " + StandInServer.format(location));
        return true;
    }

    @Override
    public void setGameMode(GameMode mode) {
        server.print("* " + name + " game mode " + mode);
    }

    @Override
    public void setPlayerListName(String listName) {
        server.print("* " + name + " tab-list name " + (listName == null ? "reset" : "set to " + listName));
    }

    @Override
    public void hidePlayer(Plugin plugin, Player player) {
        if (player != this) {
            server.print("* " + name + " no longer sees " + player.getName());
        }
    }

    @Override
    public void kickPlayer(String message) {
        server.print("* " + name + " kicked: " + message);
        server.quit(name);
    }
}
