// Stand-in for the Bukkit API: an online player.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;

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
     * Disconnects the player with this message.
     */
    void kickPlayer(String message);
}
