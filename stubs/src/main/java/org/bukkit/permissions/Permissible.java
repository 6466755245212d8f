// Stand-in for the Spigot API (not Spigot's code).
package org.bukkit.permissions;

public interface Permissible {
    boolean hasPermission(String name);
}
