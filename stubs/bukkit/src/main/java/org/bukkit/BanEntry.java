// Stand-in for the Bukkit API: one entry of a ban list.
package org.bukkit;

public interface BanEntry {

    String getReason();
}
