// Stand-in for the Spigot API (not Spigot's code).
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
