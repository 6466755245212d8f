// Stand-in for the Spigot API (not Spigot's code): a player online on the stand-in server; what it receives is printed.
package org.bukkit.entity;

import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Player implements HumanEntity, OfflinePlayer, CommandSender {
    private final String name;
    private final Set<String> permissions;
    private Inventory openInventory;

    public Player(String name, Set<String> permissions) {
        this.name = name;
        this.permissions = permissions;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        // Always the offline-mode UUID of the name; on an online-mode Spigot server it comes from
        // the player's account.
        return Server.uuidOf(name);
    }

    // "op" grants every permission
    public boolean hasPermission(String permission) {
        return permissions.contains("op") || permissions.contains(permission);
    }

    public void sendMessage(String message) {
        Server.print(name, message);
    }

    /**
     * Null with nothing open, whereas Spigot returns a never-null InventoryView showing the
     * player's own inventory.
     */
    public Inventory getOpenInventory() {
        return openInventory;
    }

    public void openInventory(Inventory inventory) {
        openInventory = inventory;
        Server.print(name, "opens \"" + inventory.getTitle() + "\" (" + inventory.getSize() + " slots)");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                Server.print(name, "  " + slot + ": " + item.getType() + " \"" + item.getItemMeta().getDisplayName() + "\" " + item.getItemMeta().getLore());
            }
        }
    }

    public void closeInventory() {
        if (openInventory != null) {
            Server.print(name, "closes the inventory");
        }
        openInventory = null;
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {
        // Prints the text, then each click action as <action value>
        public void sendMessage(BaseComponent... components) {
            StringBuilder text = new StringBuilder();
            StringBuilder clicks = new StringBuilder();
            for (BaseComponent component : components) {
                text.append(component.toPlainText());
                if (component.getClickEvent() != null) {
                    clicks.append(" <").append(component.getClickEvent().getAction().name().toLowerCase()).append(' ').append(component.getClickEvent().getValue()).append('>');
                }
            }
            Server.print(name, text.toString().replace("\n", "\n[" + name + "] ") + clicks);
        }
    }
}
