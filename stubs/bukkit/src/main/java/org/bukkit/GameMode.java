// Stand-in for the Bukkit API: the game modes that a player has here.
package org.bukkit;

public enum GameMode {
    SURVIVAL,
    SPECTATOR
}
