package vb.$savecmd;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

// Builds and opens the registered GUIs, and turns clicks in them into GUIClickEvents
public class GUIManager implements Listener {
    private static GUIManager instance;
    private final Map<String, Function<Player, Inventory>> guis = new HashMap<>();

    public static GUIManager getInstance() {
        if (instance == null) {
            instance = new GUIManager();
        }
        return instance;
    }

    // PluginMain passes false as the last argument at every call; it changes nothing here
    public void register(String id, Function<Player, Inventory> builder, boolean option) {
        // A later register with the same id replaces the earlier builder.
        guis.put(id, builder);
    }

    public void open(String id, Player player) {
        // Built anew on every open, for the given player; an id never registered fails with a
        // NullPointerException.
        player.openInventory(guis.get(id).apply(player));
    }

    // A click anywhere while a GUI is open is cancelled, so its items stay; one on the GUI itself is handed on
    @EventHandler
    public void onClick(InventoryClickEvent e) {
        Inventory gui = e.getInventory();
        if (gui.getHolder() instanceof GUIIdentifier) {
            e.setCancelled(true);
            // Same object, not equals: clicks in the player's own inventory, or outside the
            // window, fail this test.
            if (e.getClickedInventory() == gui) {
                Bukkit.getPluginManager().callEvent(new GUIClickEvent(((GUIIdentifier) gui.getHolder()).getID(), e));
            }
        }
    }
}
