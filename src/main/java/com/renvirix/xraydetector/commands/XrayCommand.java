/*
 * Routes every /xray subcommand for senders holding xray.admin. onCommand checks the permission,
 * lowercases the first argument, checks argument counts and sender type, and hands off to one
 * private handler per subcommand. Handlers read and change detection settings through
 * ConfigManager, read or wipe per-player points and ore history through PlayerDataManager, and use
 * Bukkit for player lookups, teleporting, visibility and bans. Both managers are taken from the
 * plugin once, at construction, so the plugin must have built them before this handler is created.
 * Unknown subcommands fall back to the help text.
 */
package com.renvirix.xraydetector.commands;

import com.renvirix.xraydetector.XrayDetector;
import com.renvirix.xraydetector.utils.ConfigManager;
import com.renvirix.xraydetector.utils.PlayerDataManager;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * X-Ray Command Handler
 * Handles all /xray commands and their functionality
 */
public class XrayCommand implements CommandExecutor {
    
    private final XrayDetector plugin;
    /**
     * Captured once in the constructor; handleReload calls reload on this same object rather than
     * replacing it, so the reference stays the one the plugin holds.
     */
    private final ConfigManager configManager;
    private final PlayerDataManager dataManager;
    
    public XrayCommand(XrayDetector plugin) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
        this.dataManager = plugin.getPlayerDataManager();
    }
    
    /**
     * Always returns true, so Bukkit never falls back to printing the usage string from the plugin
     * description; every error is reported by a message sent here instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Check permission for all subcommands
        if (!sender.hasPermission("xray.admin")) {
            // The permission gate comes before the empty-argument check, so even the help text is
            // withheld from senders without xray.admin.
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }
        
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }
        
        // Lowercasing makes subcommands case-insensitive, e.g. /xray TOGGLE matches "toggle";
        // later arguments are left as typed and normalized, if at all, by each handler.
        switch (args[0].toLowerCase()) {
            case "toggle":
                handleToggle(sender);
                break;
                
            case "set":
                // Both the type and the value are required; "/xray set ores" alone shows the usage
                // line and changes nothing.
                if (args.length < 3) {
                    sender.sendMessage(ChatColor.RED + "Usage: /xray set <ores|time> <value>");
                    return true;
                }
                handleSet(sender, args[1], args[2]);
                break;
                
            case "tp":
                // Teleporting and changing game mode need a Player, so the console is turned away
                // before the argument count is checked.
                if (!(sender instanceof Player)) {
                    sender.sendMessage(ChatColor.RED + "Only players can use this command.");
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "Usage: /xray tp <player>");
                    return true;
                }
                handleTeleport((Player) sender, args[1]);
                break;
                
            case "chances":
                // "list" is the only action accepted, in any letter case.
                if (args.length < 2 || !args[1].equalsIgnoreCase("list")) {
                    sender.sendMessage(ChatColor.RED + "Usage: /xray chances list");
                    return true;
                }
                handleChancesList(sender);
                break;
                
            case "clear":
                handleClear(sender);
                break;
                
            case "untrack":
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "Usage: /xray untrack <add|remove|list> [ore]");
                    return true;
                }
                handleUntrack(sender, args);
                break;
                
            case "test":
                handleTest(sender);
                break;
                
            case "lastore":
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "Usage: /xray lastore <player> [ore_type]");
                    return true;
                }
                handleLastOre(sender, args);
                break;
                
            case "ban":
                // handleBan itself accepts any CommandSender, but this branch still requires a
                // player sender, so the console gets the players-only message for /xray ban.
                if (!(sender instanceof Player)) {
                    sender.sendMessage(ChatColor.RED + "Only players can use this command.");
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "Usage: /xray ban <player>");
                    return true;
                }
                handleBan(sender, args[1]);
                break;
                
            case "reload":
                handleReload(sender);
                break;
                
            default:
                sendHelp(sender);
                break;
        }
        
        return true;
    }
    
    /**
     * Handle /xray toggle
     */
    private void handleToggle(CommandSender sender) {
        // Flips the current flag rather than taking an argument, so two toggles in a row return to
        // the starting state.
        boolean newState = !configManager.isEnabled();
        configManager.setEnabled(newState);
        
        String status = newState ? 
            ChatColor.GREEN + "enabled" : 
            ChatColor.RED + "disabled";
        
        sender.sendMessage(configManager.getPrefix() + " X-ray detection system has been " + 
            status + ChatColor.WHITE + ".");
    }
    
    /**
     * Handle /xray set <ores|time> <value>
     */
    private void handleSet(CommandSender sender, String type, String value) {
        try {
            // The number is parsed before the type is checked, so "/xray set foo abc" reports an
            // invalid number, not an invalid type; any parsed int, zero or negative included, is
            // passed on with no range check here.
            int val = Integer.parseInt(value);
            
            if (type.equalsIgnoreCase("ores")) {
                configManager.setOresThreshold(val);
                sender.sendMessage(configManager.getPrefix() + " Ores threshold set to " + 
                    ChatColor.AQUA + val + ChatColor.WHITE + ".");
            } else if (type.equalsIgnoreCase("time")) {
                // The value is taken as seconds, matching the confirmation below and the "s"
                // suffix in the test output.
                configManager.setTimeWindow(val);
                sender.sendMessage(configManager.getPrefix() + " Time window set to " + 
                    ChatColor.AQUA + val + ChatColor.WHITE + " seconds.");
            } else {
                sender.sendMessage(ChatColor.RED + "Invalid type. Use 'ores' or 'time'.");
            }
        } catch (NumberFormatException e) {
            sender.sendMessage(ChatColor.RED + "Invalid number: " + value);
        }
    }
    
    /**
     * Handle /xray tp <player>
     */
    private void handleTeleport(Player sender, String targetName) {
        // Only online players are found; an offline name gets the not-found message and nothing
        // else happens.
        Player target = Bukkit.getPlayer(targetName);
        
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Player not found: " + targetName);
            return;
        }
        
        // Teleport sender to target
        sender.teleport(target.getLocation());
        
        // Set to spectator mode (invisible to others)
        sender.setGameMode(GameMode.SPECTATOR);
        
        // Reset the tab list name to the default, and hide the sender from other players' tab lists
        sender.setPlayerListName(null);
        // hidePlayer is keyed by this plugin, so only a showPlayer call passing the same plugin
        // makes the sender visible to that player again.
        for (Player online : Bukkit.getOnlinePlayers()) {
            online.hidePlayer(plugin, sender);
        }
        
        // The name shown comes from the resolved Player, so it is the exact online name even if
        // the typed name differed in letter case.
        sender.sendMessage(configManager.getPrefix() + " Teleported to " + 
            ChatColor.AQUA + target.getName() + ChatColor.WHITE + " in spectator mode (hidden from tab list).");
    }
    
    /**
     * Handle /xray chances list
     */
    private void handleChancesList(CommandSender sender) {
        // Passes 10 as the limit and prints the entries in the order returned, ranked from 1.
        List<Map.Entry<UUID, Integer>> topPlayers = dataManager.getTopPlayers(10);
        
        if (topPlayers.isEmpty()) {
            sender.sendMessage(configManager.getPrefix() + " No player data available.");
            return;
        }
        
        sender.sendMessage(ChatColor.AQUA + "=== X-ray Chances List ===");
        
        int rank = 1;
        for (Map.Entry<UUID, Integer> entry : topPlayers) {
            // Bukkit.getPlayer by UUID gives null for players who are not online, so logged-off
            // suspects appear as "Unknown" while their points are still listed.
            Player player = Bukkit.getPlayer(entry.getKey());
            String playerName = player != null ? player.getName() : "Unknown";
            int points = entry.getValue();
            // ConfigManager maps the points to a label, so an entry with 12 points prints as "#1 -
            // Name: 12 points (label)".
            String suspicionLevel = configManager.getSuspicionLevel(points);
            
            String message = ChatColor.WHITE + "#" + rank + " - " + 
                ChatColor.AQUA + playerName + ChatColor.WHITE + ": " + 
                ChatColor.GOLD + points + " points " +
                ChatColor.GRAY + "(" + suspicionLevel + ChatColor.GRAY + ")";
            
            sender.sendMessage(message);
            rank++;
        }
    }
    
    /**
     * Handle /xray clear
     */
    private void handleClear(CommandSender sender) {
        // Wipes the data of every player at once; there is no per-player variant or confirmation
        // step here.
        dataManager.clearAll();
        sender.sendMessage(configManager.getPrefix() + " " + 
            ChatColor.GREEN + "All player suspicion data has been cleared!");
    }
    
    /**
     * Handle /xray untrack <add|remove|list> [ore]
     */
    private void handleUntrack(CommandSender sender, String[] args) {
        // The action is lowercased so ADD, Add and add all match.
        String action = args[1].toLowerCase();
        
        switch (action) {
            case "add":
                if (args.length < 3) {
                    sender.sendMessage(ChatColor.RED + "Usage: /xray untrack add <ore>");
                    return;
                }
                // Ore names are uppercased, e.g. "diamond_ore" is stored as "DIAMOND_ORE", the
                // form of Material constant names; the text is not checked against Material here,
                // so any name is accepted and confirmed.
                String oreToAdd = args[2].toUpperCase();
                configManager.addUntrackedOre(oreToAdd);
                sender.sendMessage(configManager.getPrefix() + " " + 
                    ChatColor.GREEN + oreToAdd + " has been added to untracked ores.");
                break;
                
            case "remove":
                if (args.length < 3) {
                    sender.sendMessage(ChatColor.RED + "Usage: /xray untrack remove <ore>");
                    return;
                }
                String oreToRemove = args[2].toUpperCase();
                // Uppercased the same way as add so that removals match stored entries; the
                // confirmation is sent whether or not the ore was in the list.
                configManager.removeUntrackedOre(oreToRemove);
                sender.sendMessage(configManager.getPrefix() + " " + 
                    ChatColor.GREEN + oreToRemove + " has been removed from untracked ores.");
                break;
                
            case "list":
                // An empty list prints the single "none" line instead of the header.
                List<String> untrackedOres = configManager.getUntrackedOres();
                if (untrackedOres.isEmpty()) {
                    sender.sendMessage(configManager.getPrefix() + " No ores are currently untracked.");
                } else {
                    sender.sendMessage(ChatColor.AQUA + "=== Untracked Ores ===");
                    for (String ore : untrackedOres) {
                        sender.sendMessage(ChatColor.WHITE + "- " + ChatColor.GOLD + ore);
                    }
                }
                break;
                
            default:
                sender.sendMessage(ChatColor.RED + "Usage: /xray untrack <add|remove|list> [ore]");
                break;
        }
    }
    
    /**
     * Handle /xray test
     */
    private void handleTest(CommandSender sender) {
        // Only prints the current settings and counts; no checks run, and the closing line is
        // fixed text.
        sender.sendMessage(ChatColor.AQUA + "=== XrayDetector Test Results ===");
        sender.sendMessage(ChatColor.WHITE + "Plugin Status: " + 
            (configManager.isEnabled() ? ChatColor.GREEN + "Enabled" : ChatColor.RED + "Disabled"));
        sender.sendMessage(ChatColor.WHITE + "Ores Threshold: " + ChatColor.GOLD + configManager.getOresThreshold());
        sender.sendMessage(ChatColor.WHITE + "Time Window: " + ChatColor.GOLD + configManager.getTimeWindow() + "s");
        sender.sendMessage(ChatColor.WHITE + "Alert Cooldown: " + ChatColor.GOLD + configManager.getAlertCooldown() + "s");
        sender.sendMessage(ChatColor.WHITE + "Untracked Ores: " + ChatColor.GOLD + configManager.getUntrackedOres().size());
        // The tracked-player count is the size of the map returned by getAllPlayerPoints.
        sender.sendMessage(ChatColor.WHITE + "Total Tracked Players: " + ChatColor.GOLD + dataManager.getAllPlayerPoints().size());
        sender.sendMessage(ChatColor.GREEN + "All systems operational!");
    }
    
    /**
     * Handle /xray lastore <player> [ore_type]
     */
    private void handleLastOre(CommandSender sender, String[] args) {
        // The target must be online, even though the ore history is then looked up by UUID.
        Player target = Bukkit.getPlayer(args[1]);
        
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Player not found: " + args[1]);
            return;
        }
        
        PlayerDataManager.OreMineEvent lastOre;
        
        if (args.length >= 3) {
            // Get last ore of specific type
            try {
                // valueOf needs an exact constant name, so the argument is uppercased first, e.g.
                // "iron_ore" becomes IRON_ORE; an unknown name throws IllegalArgumentException,
                // which is caught below.
                Material oreType = Material.valueOf(args[2].toUpperCase());
                lastOre = dataManager.getLastOreOfType(target.getUniqueId(), oreType);
            } catch (IllegalArgumentException e) {
                sender.sendMessage(ChatColor.RED + "Invalid ore type: " + args[2]);
                return;
            }
        } else {
            // Get last ore of any type
            lastOre = dataManager.getLastOre(target.getUniqueId());
        }
        
        // Null covers both a player with no recorded ores and, when a type was given, no ore of
        // that type.
        if (lastOre == null) {
            sender.sendMessage(configManager.getPrefix() + " " + 
                ChatColor.YELLOW + target.getName() + " has not mined any ores yet.");
            return;
        }
        
        // Format time ago
        long timeSince = System.currentTimeMillis() - lastOre.getTimestamp();
        // Integer division truncates, e.g. 2,999 ms since the event prints as "2 seconds ago".
        long seconds = timeSince / 1000;
        
        sender.sendMessage(configManager.getPrefix() + " Last ore mined by " + 
            ChatColor.AQUA + target.getName() + ChatColor.WHITE + ":");
        sender.sendMessage(ChatColor.WHITE + "Ore: " + ChatColor.GOLD + lastOre.getOre().name());
        sender.sendMessage(ChatColor.WHITE + "Time: " + ChatColor.GOLD + seconds + " seconds ago");
    }
    
    /**
     * Handle /xray ban <player>
     */
    private void handleBan(CommandSender sender, String targetName) {
        // Only online players can be banned this way, since the name lookup returns null for
        // anyone offline.
        Player target = Bukkit.getPlayer(targetName);
        
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Player not found: " + targetName);
            return;
        }
        
        // Get ban message from config
        String banMessage = ChatColor.translateAlternateColorCodes('&', 
            plugin.getConfig().getString("ban.ban_message", "&cYou have been banned for X-raying!"));
        
        // Ban the player
        Bukkit.getBanList(BanList.Type.NAME).addBan(target.getName(), banMessage, null, sender.getName());
        
        // Kick the player
        target.kickPlayer(banMessage);
        
        // Announce if enabled
        boolean announceEnabled = plugin.getConfig().getBoolean("ban.announce_enabled", true);
        // By this point the player is on the name ban list, with a null expiry so the ban does not
        // end, and has been kicked with the same translated message. Adding the ban before the
        // kick means the player is already barred when disconnected.
        if (announceEnabled) {
            String announceMessage = ChatColor.translateAlternateColorCodes('&',
                plugin.getConfig().getString("ban.announce_message", "&c{player} was banned from this server for X-raying"));
            // The placeholder is filled after the '&' codes are translated, so the inserted name
            // is never read as a color code; with the default text, banning a player named Builder
            // broadcasts "Builder was banned from this server for X-raying" in red.
            announceMessage = announceMessage.replace("{player}", target.getName());
            
            // Broadcast to all online players
            Bukkit.broadcastMessage(announceMessage);
        }
        
        // Runs whether or not announcing is enabled, so the issuer always gets a confirmation.
        sender.sendMessage(configManager.getPrefix() + " " + 
            ChatColor.GREEN + target.getName() + " has been banned for X-raying.");
    }
    
    /**
     * Handle /xray reload
     */
    private void handleReload(CommandSender sender) {
        // Reloads through the same ConfigManager that every handler here holds, so later commands
        // see the reloaded values.
        configManager.reload();
        sender.sendMessage(configManager.getPrefix() + " Configuration reloaded successfully.");
    }
    
    /**
     * Send help message
     */
    private void sendHelp(CommandSender sender) {
        // Blank lines before and after the help block set it apart from the surrounding chat.
        sender.sendMessage("");
        sender.sendMessage(ChatColor.AQUA + "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");
        sender.sendMessage(ChatColor.AQUA + "\u2551  " + ChatColor.BOLD + "XrayDetector Commands" + ChatColor.RESET + ChatColor.AQUA + "        \u2551");
        sender.sendMessage(ChatColor.AQUA + "\u2560\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2563");
        sender.sendMessage(ChatColor.AQUA + "\u2551 " + ChatColor.WHITE + "/xray toggle" + ChatColor.GRAY + " - Toggle system");
        sender.sendMessage(ChatColor.AQUA + "\u2551 " + ChatColor.WHITE + "/xray set ores <num>" + ChatColor.GRAY + " - Set threshold");
        sender.sendMessage(ChatColor.AQUA + "\u2551 " + ChatColor.WHITE + "/xray set time <sec>" + ChatColor.GRAY + " - Set time window");
        sender.sendMessage(ChatColor.AQUA + "\u2551 " + ChatColor.WHITE + "/xray tp <player>" + ChatColor.GRAY + " - Spectate player");
        sender.sendMessage(ChatColor.AQUA + "\u2551 " + ChatColor.WHITE + "/xray chances list" + ChatColor.GRAY + " - Top suspects");
        sender.sendMessage(ChatColor.AQUA + "\u2551 " + ChatColor.WHITE + "/xray clear" + ChatColor.GRAY + " - Clear all data");
        // The untrack and lastore lines carry only a trailing color code and no description.
        sender.sendMessage(ChatColor.AQUA + "\u2551 " + ChatColor.WHITE + "/xray untrack <add|remove|list>" + ChatColor.GRAY);
        sender.sendMessage(ChatColor.AQUA + "\u2551 " + ChatColor.WHITE + "/xray test" + ChatColor.GRAY + " - Test plugin status");
        sender.sendMessage(ChatColor.AQUA + "\u2551 " + ChatColor.WHITE + "/xray lastore <player> [ore]" + ChatColor.GRAY);
        sender.sendMessage(ChatColor.AQUA + "\u2551 " + ChatColor.WHITE + "/xray ban <player>" + ChatColor.GRAY + " - Ban for X-ray");
        sender.sendMessage(ChatColor.AQUA + "\u2551 " + ChatColor.WHITE + "/xray reload" + ChatColor.GRAY + " - Reload config");
        sender.sendMessage(ChatColor.AQUA + "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");
        // The aliases are only printed here; this class does not register them.
        sender.sendMessage(ChatColor.GRAY + "Aliases: " + ChatColor.WHITE + "/xr, /xraydetector");
        sender.sendMessage("");
    }
}
