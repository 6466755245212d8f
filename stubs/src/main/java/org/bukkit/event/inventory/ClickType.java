// Stand-in for the Spigot API (not Spigot's code).
package org.bukkit.event.inventory;

public enum ClickType {
    /**
     * Spigot has many more click types.
     */
    LEFT, RIGHT
}
