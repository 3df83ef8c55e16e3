// Stand-in for the Bukkit API: the server as the plugin sees it (standin.StandInServer is the one here).
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public interface Server {

    Logger getLogger();

    PluginManager getPluginManager();

    Collection<? extends Player> getOnlinePlayers();

    /**
     * An online player whose name is this one, ignoring case; else null.
     */
    Player getPlayer(String name);

    /**
     * An online player with this id; else null.
     */
    Player getPlayer(UUID id);

    BanList getBanList(BanList.Type type);

    /**
     * Sends the message to every online player and the console; returns how many players got it.
     */
    int broadcastMessage(String message);

    /**
     * The command that a plugin's plugin.yml declares under this name or alias; else null.
     */
    PluginCommand getPluginCommand(String name);
}
