// Stand-in for the Bukkit API: a list of bans, here by player name only.
package org.bukkit;

import java.util.Date;

public interface BanList {

    enum Type {
        NAME
    }

    /**
     * Bans target; expires null means for ever. Returns the new entry.
     */
    BanEntry addBan(String target, String reason, Date expires, String source);
}
