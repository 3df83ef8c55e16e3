/*
 * Keeps per-player state in memory: a point total and a list of ore-break events, both keyed by
 * UUID. Breaks are appended as they happen, and window queries filter that list by age and,
 * optionally, by ore type. Point totals feed single lookups and a top-N ranking. Nothing is
 * persisted, and clearAll wipes both maps.
 */
package com.renvirix.xraydetector.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class PlayerDataManager {

    private final Map<UUID, Integer> playerPoints = new ConcurrentHashMap<>();
    /**
     * Each list is in insertion order, which is time order, so its last element is the most recent
     * break; getLastOre and getLastOreOfType depend on this.
     */
    private final Map<UUID, List<OreMineEvent>> playerMiningData = new ConcurrentHashMap<>();

    public static class OreMineEvent {
        private final Material ore;
        private final long timestamp;

        public OreMineEvent(Material ore, long timestamp) {
            this.ore = ore;
            this.timestamp = timestamp;
        }

        public Material getOre() {
            return ore;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    public void recordOreMine(Player player, Material ore) {
        UUID playerId = player.getUniqueId();
        // putIfAbsent keeps an existing list, so a player's history builds up across calls instead
        // of being replaced.
        playerMiningData.putIfAbsent(playerId, new ArrayList<>());
        playerMiningData.get(playerId).add(new OreMineEvent(ore, System.currentTimeMillis()));
    }

    /**
     * Unlike getRecentMinesOfType, this method also prunes: entries older than the window are
     * removed from the stored history before the remaining ones are copied into a new list.
     */
    public List<OreMineEvent> getRecentMines(Player player, long timeWindowMs) {
        UUID playerId = player.getUniqueId();
        if (!playerMiningData.containsKey(playerId)) {
            return new ArrayList<>();
        }

        long currentTime = System.currentTimeMillis();
        List<OreMineEvent> allMines = playerMiningData.get(playerId);
        List<OreMineEvent> recentMines = new ArrayList<>();

        // Clean up old entries and collect recent ones
        allMines.removeIf(mine -> currentTime - mine.getTimestamp() > timeWindowMs);
        
        // Find mines within time window
        for (OreMineEvent event : allMines) {
            if (currentTime - event.getTimestamp() <= timeWindowMs) {
                recentMines.add(event);
            }
        }

        return recentMines;
    }

    public List<OreMineEvent> getRecentMinesOfType(Player player, Material oreType, long timeWindowMs) {
        UUID playerId = player.getUniqueId();
        if (!playerMiningData.containsKey(playerId)) {
            return new ArrayList<>();
        }

        long currentTime = System.currentTimeMillis();
        List<OreMineEvent> allMines = playerMiningData.get(playerId);
        List<OreMineEvent> recentMines = new ArrayList<>();

        for (OreMineEvent event : allMines) {
            // The age test is inclusive, so a break exactly timeWindowMs old still counts, and
            // nothing is removed from the stored list here.
            if (event.getOre() == oreType && currentTime - event.getTimestamp() <= timeWindowMs) {
                recentMines.add(event);
            }
        }

        return recentMines;
    }

    public int getPlayerPoints(UUID playerId) {
        return playerPoints.getOrDefault(playerId, 0);
    }

    public void addPoints(UUID playerId, int points) {
        // This reads the total and then puts the new value; a UUID with no entry starts from 0, so
        // adding 5 to it gives 5.
        int currentPoints = getPlayerPoints(playerId);
        playerPoints.put(playerId, currentPoints + points);
    }

    public Map<UUID, Integer> getAllPlayerPoints() {
        // Returns a copy, so callers can change it without touching the live totals.
        return new HashMap<>(playerPoints);
    }

    public List<Map.Entry<UUID, Integer>> getTopPlayers(int limit) {
        List<Map.Entry<UUID, Integer>> sortedPlayers = new ArrayList<>(playerPoints.entrySet());
        // Sorts a copied entry list by points, highest first; with a limit of 3 and five players,
        // subList returns a view of the first three.
        sortedPlayers.sort((a, b) -> b.getValue().compareTo(a.getValue()));
        
        if (sortedPlayers.size() > limit) {
            return sortedPlayers.subList(0, limit);
        }
        
        return sortedPlayers;
    }

    public void clearAll() {
        playerPoints.clear();
        playerMiningData.clear();
    }

    public OreMineEvent getLastOre(UUID playerId) {
        if (playerMiningData.containsKey(playerId) && !playerMiningData.get(playerId).isEmpty()) {
            List<OreMineEvent> mines = playerMiningData.get(playerId);
            return mines.get(mines.size() - 1);
        }
        return null;
    }

    public OreMineEvent getLastOreOfType(UUID playerId, Material oreType) {
        if (!playerMiningData.containsKey(playerId)) {
            return null;
        }

        List<OreMineEvent> mines = playerMiningData.get(playerId);
        // The scan starts from the newest end, so the first match is the latest break of that
        // type; if nothing matches, the method returns null.
        for (int i = mines.size() - 1; i >= 0; i--) {
            if (mines.get(i).getOre() == oreType) {
                return mines.get(i);
            }
        }
        return null;
    }
}
