// Stand-in for the Spigot API (not Spigot's code).
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;

public interface HumanEntity {
    String getName();

    void openInventory(Inventory inventory);

    void closeInventory();
}
