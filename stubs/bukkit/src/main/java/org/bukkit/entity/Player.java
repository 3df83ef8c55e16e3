// Stand-in for the Bukkit API: an online player.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public interface Player extends CommandSender {

    UUID getUniqueId();

    Location getLocation();

    boolean teleport(Location location);

    void setGameMode(GameMode mode);

    /**
     * Sets the name shown in the tab list; null resets it to the player's name.
     */
    void setPlayerListName(String name);

    /**
     * Hides the given player from this one, in the world and in the tab list; hiding oneself does
     * nothing.
     */
    void hidePlayer(Plugin plugin, Player player);

    /**
     * Disconnects the player with this message.
     */
    void kickPlayer(String message);
}
