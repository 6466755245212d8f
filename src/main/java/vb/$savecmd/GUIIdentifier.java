package vb.$savecmd;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

// The holder of a SaveCMD GUI's inventory: tells which registered GUI it is
public class GUIIdentifier implements InventoryHolder {
    /**
     * The key under which GUIManager registered the builder; GUIClickEvent carries it to
     * listeners.
     */
    private final String id;

    public GUIIdentifier(String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }

    // The holder is made before its inventory and doesn't keep it
    public Inventory getInventory() {
        return null;
    }
}
