// Stand-in for Spigot's OfflinePlayer (not Spigot's code): a player the server knows, online or not.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();
}
