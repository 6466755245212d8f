/*
 * Hands a click in a registered GUI to Bukkit listeners together with that GUI's id; each getter
 * reads through to the wrapped InventoryClickEvent.
 */
package vb.$savecmd;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

// A click in a SaveCMD GUI, called by GUIManager
public class GUIClickEvent extends Event {
    /**
     * Bukkit looks listeners up through the static getHandlerList, so both methods must return
     * this one list.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    private final String id;
    private final InventoryClickEvent click;

    public GUIClickEvent(String id, InventoryClickEvent click) {
        this.id = id;
        this.click = click;
    }

    public String getID() {
        return id;
    }

    public ItemStack getCurrentItem() {
        return click.getCurrentItem();
    }

    public ClickType getClick() {
        return click.getClick();
    }

    public HumanEntity getWhoClicked() {
        return click.getWhoClicked();
    }

    /**
     * GUIManager fires this only for clicks in the GUI itself, so the slot indexes the GUI.
     */
    public int getSlot() {
        return click.getSlot();
    }

    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
