// Stand-in for the Spigot API (not Spigot's code).
package org.bukkit.event;

public interface Listener {
}
