/*
 * Lets players save chat commands into numbered slots and run them again from an inventory menu.
 * The savecmd handler stores, replaces, removes and lists entries in per-player data under the
 * keys cmd.<slot>, cmd.type and cmd.history, and scadmin reloads the config or shows another
 * player's history. The handler needs the whole command text after the slot number, so a
 * command-preprocess listener first records each player's raw /sc or /savecmd add/replace line in
 * a short-lived map, and onCommand cuts the prefix off that text. Four GUI builders registered in
 * onEnable draw the slots from config text, and the click handler runs the stored command on a
 * left click or suggests it in chat on a right click. A join listener seeds cmd.type and
 * cmd.history, and the add, replace and open paths rely on those values.
 */
package vb.$savecmd;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.chat.ComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.server.TabCompleteEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.Permissible;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class PluginMain extends JavaPlugin implements Listener {
    /**
     * Set at the start of onEnable and read through getInstance by the static helpers, the builder
     * lambdas and the scheduled tasks, so none of them may run before the plugin is enabled.
     */
    private static PluginMain instance;
    
    public void onEnable() {
            instance = this;
        // This plugin registers itself as a listener, which wires up onGUIClick, onPlayerJoin,
        // onCommandPreprocess and onTabComplete.
        getServer().getPluginManager().registerEvents(this, this);
        this.saveDefaultConfig();
        // The data and GUI managers are registered as listeners too, so their own event handlers
        // run next to the ones in this class.
        getServer().getPluginManager().registerEvents(PlayerDataManager.getInstance(), this);
        getServer().getPluginManager().registerEvents(GUIManager.getInstance(), this);
        // Builder for the 27-slot menu. The lambda gets the viewing player as e and returns the
        // filled inventory. On any exception it prints the trace and returns null, for example
        // when a config key is missing or names an unknown material.
        GUIManager.getInstance().register("27", (e) -> {
            try {
                List _item_lores;
                // The GUIIdentifier holder tags the inventory with the id it was registered under.
                // The title comes from config gui_title, with & colour codes turned into
                // section-sign codes.
                Inventory _gui = Bukkit.createInventory(new GUIIdentifier("27"), 27, ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("gui_title"))));
                _item_lores = null;
                // The double counter runs from 0 to 26, which covers all 27 slots.
                for (double count = 0d; count <= 26; count++) {
                    // Math.round turns the double 3.0 into the long 3, so the key is cmd.3 and not
                    // cmd.3.0. A slot counts as empty when the stored value's text contains null.
                    // That covers a missing value, which String.valueOf renders as "null", and the
                    // literal "null" that savecmd remove writes.
                    if (String.valueOf(PlayerDataManager.getInstance().getData((OfflinePlayer) e, "cmd." + String.valueOf(Math.round(count)))).contains("null")) {
                        // If fill.item is AIR, empty slots stay blank. Otherwise they get a filler
                        // item whose title and lore have %slot% replaced by the slot index.
                        if (checkEquals(getInstance().getConfig().get("fill.item"), "AIR")) {
                            _gui.setItem(((int) (Math.round(count))), new ItemStack(Material.AIR));
                        } else {
                            _item_lores = new ArrayList<String>();
                            // Fill.lore must be a list in the config. If it is absent, the cast
                            // yields null, the loop throws, and the builder returns null through
                            // the catch below.
                            for (Object _item : (List) getInstance().getConfig().get("fill.lore")) {
                                _item_lores.add(ChatColor.translateAlternateColorCodes('&', String.valueOf(_item).replace("%slot%", String.valueOf(Math.round(count)))));
                            }
                            // Material.valueOf needs the exact enum name, for example STONE. An
                            // unknown name throws IllegalArgumentException, which the catch
                            // handles.
                            _gui.setItem(((int) (Math.round(count))), getNamedItemWithLore(Material.valueOf(String.valueOf(getInstance().getConfig().get("fill.item"))), ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("fill.title")).replace("%slot%", String.valueOf(Math.round(count)))), createList(_item_lores)));
                        }
                    } else {
                        // Filled slot: each lore line gets %command% replaced by the stored
                        // command text.
                        _item_lores = new ArrayList<String>();
                        for (Object _item : (List) getInstance().getConfig().get("lore")) {
                            _item_lores.add(ChatColor.translateAlternateColorCodes('&', String.valueOf(_item).replace("%command%", String.valueOf(PlayerDataManager.getInstance().getData((OfflinePlayer) e, "cmd." + String.valueOf(Math.round(count)))))));
                        }
                        // The item title replaces %number% with the slot index. For example
                        // "&aCommand %number%" in slot 3 becomes a green "Command 3".
                        _gui.setItem(((int) (Math.round(count))), getNamedItemWithLore(Material.valueOf(String.valueOf(getInstance().getConfig().get("item"))), ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("title")).replace("%number%", String.valueOf(Math.round(count)))), createList(_item_lores)));
                    }
                }
                return _gui;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }, false);
        // Admin menu builder. It shows the slots of the player named in targetName for the viewer,
        // so savecmd open must store that entry before this builder runs.
        GUIManager.getInstance().register("admin", (e) -> {
            try {
                List _item_lores;
                // The admin title is fixed text and does not come from the config.
                Inventory _gui = Bukkit.createInventory(new GUIIdentifier("admin"), 27, "SaveCMD Admin");
                _item_lores = null;
                // Same 27-slot loop as the player menu, except that empty slots are always left as
                // air and never get a filler.
                for (double count = 0d; count <= 26; count++) {
                    // The owner is looked up by name through Bukkit.getOfflinePlayer, so players
                    // who are offline still show their saved commands.
                    if (String.valueOf(PlayerDataManager.getInstance().getData(Bukkit.getOfflinePlayer(String.valueOf(targetName.get(e.getName()))), "cmd." + String.valueOf(Math.round(count)))).contains("null")) {
                        _gui.setItem(((int) (Math.round(count))), new ItemStack(Material.AIR));
                    } else {
                        _item_lores = new ArrayList<String>();
                        for (Object _item : (List) getInstance().getConfig().get("lore")) {
                            _item_lores.add(ChatColor.translateAlternateColorCodes('&', String.valueOf(_item).replace("%command%", String.valueOf(PlayerDataManager.getInstance().getData(Bukkit.getOfflinePlayer(String.valueOf(targetName.get(e.getName()))), "cmd." + String.valueOf(Math.round(count)))))));
                        }
                        _gui.setItem(((int) (Math.round(count))), getNamedItemWithLore(Material.valueOf(String.valueOf(getInstance().getConfig().get("item"))), ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("title")).replace("%number%", String.valueOf(Math.round(count)))), createList(_item_lores)));
                    }
                }
                return _gui;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }, false);
        // Nine-slot builder, used both for holders of sc.slot9 and for plain sc.player holders.
        // The loop runs from 0 to 8.
        GUIManager.getInstance().register("9", (e) -> {
            try {
                List _item_lores;
                Inventory _gui = Bukkit.createInventory(new GUIIdentifier("9"), 9, ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("gui_title"))));
                _item_lores = null;
                for (double count = 0d; count <= 8; count++) {
                    if (String.valueOf(PlayerDataManager.getInstance().getData((OfflinePlayer) e, "cmd." + String.valueOf(Math.round(count)))).contains("null")) {
                        if (checkEquals(getInstance().getConfig().get("fill.item"), "AIR")) {
                            _gui.setItem(((int) (Math.round(count))), new ItemStack(Material.AIR));
                        } else {
                            _item_lores = new ArrayList<String>();
                            for (Object _item : (List) getInstance().getConfig().get("fill.lore")) {
                                _item_lores.add(ChatColor.translateAlternateColorCodes('&', String.valueOf(_item).replace("%slot%", String.valueOf(Math.round(count)))));
                            }
                            _gui.setItem(((int) (Math.round(count))), getNamedItemWithLore(Material.valueOf(String.valueOf(getInstance().getConfig().get("fill.item"))), ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("fill.title")).replace("%slot%", String.valueOf(Math.round(count)))), createList(_item_lores)));
                        }
                    } else {
                        _item_lores = new ArrayList<String>();
                        for (Object _item : (List) getInstance().getConfig().get("lore")) {
                            _item_lores.add(ChatColor.translateAlternateColorCodes('&', String.valueOf(_item).replace("%command%", String.valueOf(PlayerDataManager.getInstance().getData((OfflinePlayer) e, "cmd." + String.valueOf(Math.round(count)))))));
                        }
                        _gui.setItem(((int) (Math.round(count))), getNamedItemWithLore(Material.valueOf(String.valueOf(getInstance().getConfig().get("item"))), ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("title")).replace("%number%", String.valueOf(Math.round(count)))), createList(_item_lores)));
                    }
                }
                return _gui;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }, false);
        // 54-slot builder for holders of sc.slot54. Its range matches the 0 to 53 slot range that
        // add and replace accept.
        GUIManager.getInstance().register("54", (e) -> {
            try {
                List _item_lores;
                Inventory _gui = Bukkit.createInventory(new GUIIdentifier("54"), 54, ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("gui_title"))));
                _item_lores = null;
                for (double count = 0d; count <= 53; count++) {
                    // Same emptiness test as the smaller menus, with an extra check for a null
                    // value.
                    if (String.valueOf(PlayerDataManager.getInstance().getData((OfflinePlayer) e, "cmd." + String.valueOf(Math.round(count)))).contains("null") || PlayerDataManager.getInstance().getData((OfflinePlayer) e, "cmd." + String.valueOf(Math.round(count))) == null) {
                        if (checkEquals(getInstance().getConfig().get("fill.item"), "AIR")) {
                            _gui.setItem(((int) (Math.round(count))), new ItemStack(Material.AIR));
                        } else {
                            _item_lores = new ArrayList<String>();
                            for (Object _item : (List) getInstance().getConfig().get("fill.lore")) {
                                _item_lores.add(ChatColor.translateAlternateColorCodes('&', String.valueOf(_item).replace("%slot%", String.valueOf(Math.round(count)))));
                            }
                            _gui.setItem(((int) (Math.round(count))), getNamedItemWithLore(Material.valueOf(String.valueOf(getInstance().getConfig().get("fill.item"))), ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("fill.title")).replace("%slot%", String.valueOf(Math.round(count)))), createList(_item_lores)));
                        }
                    } else {
                        _item_lores = new ArrayList<String>();
                        for (Object _item : (List) getInstance().getConfig().get("lore")) {
                            _item_lores.add(ChatColor.translateAlternateColorCodes('&', String.valueOf(_item).replace("%command%", String.valueOf(PlayerDataManager.getInstance().getData((OfflinePlayer) e, "cmd." + String.valueOf(Math.round(count)))))));
                        }
                        _gui.setItem(((int) (Math.round(count))), getNamedItemWithLore(Material.valueOf(String.valueOf(getInstance().getConfig().get("item"))), ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("title")).replace("%number%", String.valueOf(Math.round(count)))), createList(_item_lores)));
                    }
                }
                return _gui;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }, false);
    }
    
    /**
     * Writes every player's data back to storage when the server stops the plugin.
     */
    public void onDisable() {
        PlayerDataManager.getInstance().saveAllData();
    }
    
    /**
     * Handles scadmin and savecmd. Both branches always return true, so Bukkit never prints the
     * usage text. Exceptions are caught and only printed, so a bad slot number such as "abc" from
     * Double.parseDouble simply ends the command without a reply.
     */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Scadmin: reload rereads config.yml, and history lists the stored history of the player
        // named in the second argument.
        if (command.getName().equalsIgnoreCase("scadmin")) {
            Object historyLines = null;
            try {
                // The first argument is non-null only when at least one argument was given.
                if ((args.length > 0 ? args[0] : null) != null) {
                    if (checkEquals(args.length > 0 ? args[0] : null, "reload")) {
                        getInstance().reloadConfig();
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ChatColor.translateAlternateColorCodes('&', "&2[savecmd] reloaded!")));
                    }
                    else if (checkEquals(args.length > 0 ? args[0] : null, "history")) {
                        // The header line ends with the target's name, for example "Command
                        // history ofSteve:".
                        historyLines = new ArrayList<String>(Arrays.asList(new String[]{ChatColor.translateAlternateColorCodes('&', String.valueOf(ChatColor.translateAlternateColorCodes('&', "&6&lCommand history of")) + (args.length > 1 ? args[1] : null) + ":")}));
                        // A player who never triggered the join listener has no cmd.history, and
                        // then only the header is sent.
                        if (PlayerDataManager.getInstance().getData(Bukkit.getOfflinePlayer(args.length > 1 ? args[1] : null), "cmd.history") != null) {
                            for (Object _entry : (List) PlayerDataManager.getInstance().getData(Bukkit.getOfflinePlayer(args.length > 1 ? args[1] : null), "cmd.history")) {
                                ((Collection<String>) historyLines).add("- " + String.valueOf(_entry));
                            }
                        }
                        // All lines go out in one sendMessage call, one chat line each.
                        sender.sendMessage(((Collection<String>) historyLines).toArray(new String[0]));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return true;
        } else if (command.getName().equalsIgnoreCase("savecmd")) {
            // Savecmd: the subcommand in args[0] is matched against each keyword in turn, so each
            // branch below has its own argument-count guard.
            Object historyLines = null;
            // This sender's own command lines
            Object lastScCommand = PluginMain.lastScCommand.get(sender.getName()), lastSavecmdCommand = PluginMain.lastSavecmdCommand.get(sender.getName());
            try {
                // Add and replace need a subcommand, a slot and at least one word of command text.
                // The text itself is taken from the raw line, so spaces inside it survive.
                if ((args.length > 0 ? args[0] : null) != null && (args.length > 1 ? args[1] : null) != null && (args.length > 2 ? args[2] : null) != null) {
                    if (checkEquals(args.length > 0 ? args[0] : null, "replace")) {
                        // The slot must parse as a number from 0 to 53. For example "5" gives 5.0
                        // and passes, while "54" fails and sends message.range.
                        if ((Double.parseDouble(args.length > 1 ? args[1] : null)) > -1 && (Double.parseDouble(args.length > 1 ? args[1] : null)) < 54) {
                            // No /sc line is recorded, so the command came in as /savecmd and its
                            // recorded raw line is used.
                            if (String.valueOf(lastScCommand).contains("null")) {
                                // Stripping the prefix leaves only the saved command without a
                                // leading slash. For example "/savecmd replace 5 spawn" stores
                                // "spawn" under cmd.5.
                                PlayerDataManager.getInstance().setData((OfflinePlayer) sender, "cmd." + (args.length > 1 ? args[1] : null), String.valueOf(lastSavecmdCommand).replace("/savecmd replace " + (args.length > 1 ? args[1] : null) + " ", ""));
                                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("message.add"))));
                                ((List<String>) PlayerDataManager.getInstance().getData((OfflinePlayer) sender, "cmd.history")).add(String.valueOf(lastSavecmdCommand).replace("/savecmd replace " + (args.length > 1 ? args[1] : null) + " ", ""));
                                // Oldest entries are dropped from index 0 until the list fits the
                                // config history limit. With a limit of 3 and four entries, one
                                // entry is removed.
                                while (((List<String>) PlayerDataManager.getInstance().getData((OfflinePlayer) sender, "cmd.history")).size() > (Double.parseDouble(String.valueOf(getInstance().getConfig().get("history"))))) {
                                    ((List<String>) PlayerDataManager.getInstance().getData((OfflinePlayer) sender, "cmd.history")).remove(0);
                                }
                            } else if (String.valueOf(lastSavecmdCommand).contains("null")) {
                                PlayerDataManager.getInstance().setData((OfflinePlayer) sender, "cmd." + (args.length > 1 ? args[1] : null), String.valueOf(lastScCommand).replace("/sc replace " + (args.length > 1 ? args[1] : null) + " ", ""));
                                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("message.add"))));
                                ((List<String>) PlayerDataManager.getInstance().getData((OfflinePlayer) sender, "cmd.history")).add(String.valueOf(lastScCommand).replace("/sc replace " + (args.length > 1 ? args[1] : null) + " ", ""));
                                while (((List<String>) PlayerDataManager.getInstance().getData((OfflinePlayer) sender, "cmd.history")).size() > (Double.parseDouble(String.valueOf(getInstance().getConfig().get("history"))))) {
                                    ((List<String>) PlayerDataManager.getInstance().getData((OfflinePlayer) sender, "cmd.history")).remove(0);
                                }
                            } else {
                                // Reached when both raw lines are still recorded, or both have
                                // expired, so there is no single source for the text.
                                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ChatColor.translateAlternateColorCodes('&', "&cIts not empty")));
                            }
                        } else {
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("message.range"))));
                        }
                    }
                    // This is a separate if and not an else: it is checked even after a replace,
                    // but only one keyword can match args[0].
                    if (checkEquals(args.length > 0 ? args[0] : null, "add")) {
                        if ((Double.parseDouble(args.length > 1 ? args[1] : null)) > -1 && (Double.parseDouble(args.length > 1 ? args[1] : null)) < 54) {
                            // Add only writes into an empty slot, using the same null-text test as
                            // the menus. An occupied slot leads to the replace offer below.
                            if (String.valueOf(PlayerDataManager.getInstance().getData((OfflinePlayer) sender, "cmd." + (args.length > 1 ? args[1] : null))).contains("null")) {
                                if (String.valueOf(lastScCommand).contains("null")) {
                                    PlayerDataManager.getInstance().setData((OfflinePlayer) sender, "cmd." + (args.length > 1 ? args[1] : null), String.valueOf(lastSavecmdCommand).replace("/savecmd add " + (args.length > 1 ? args[1] : null) + " ", ""));
                                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("message.add"))));
                                    ((List<String>) PlayerDataManager.getInstance().getData((OfflinePlayer) sender, "cmd.history")).add(String.valueOf(lastSavecmdCommand).replace("/savecmd add " + (args.length > 1 ? args[1] : null) + " ", ""));
                                    while (((List<String>) PlayerDataManager.getInstance().getData((OfflinePlayer) sender, "cmd.history")).size() > (Double.parseDouble(String.valueOf(getInstance().getConfig().get("history"))))) {
                                        ((List<String>) PlayerDataManager.getInstance().getData((OfflinePlayer) sender, "cmd.history")).remove(0);
                                    }
                                } else if (String.valueOf(lastSavecmdCommand).contains("null")) {
                                    PlayerDataManager.getInstance().setData((OfflinePlayer) sender, "cmd." + (args.length > 1 ? args[1] : null), String.valueOf(lastScCommand).replace("/sc add " + (args.length > 1 ? args[1] : null) + " ", ""));
                                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("message.add"))));
                                    ((List<String>) PlayerDataManager.getInstance().getData((OfflinePlayer) sender, "cmd.history")).add(String.valueOf(lastScCommand).replace("/sc add " + (args.length > 1 ? args[1] : null) + " ", ""));
                                    while (((List<String>) PlayerDataManager.getInstance().getData((OfflinePlayer) sender, "cmd.history")).size() > (Double.parseDouble(String.valueOf(getInstance().getConfig().get("history"))))) {
                                        ((List<String>) PlayerDataManager.getInstance().getData((OfflinePlayer) sender, "cmd.history")).remove(0);
                                    }
                                }
                            } else {
                                // The slot is taken. The player gets a clickable prompt that fills
                                // in a matching /sc replace line.
                                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ChatColor.translateAlternateColorCodes('&', "&cIts not empty")));
                                // The raw /savecmd line supplies the text. Backslashes are escaped
                                // before quotes, so the JSON string stays valid: say "hi" becomes
                                // say \"hi\" inside the value.
                                if (String.valueOf(lastScCommand).contains("null")) {
                                    ((Player) sender).spigot().sendMessage(ComponentSerializer.parse("[\"\",{\"text\":\"Do you like to replace it?\\n\"},{\"text\":\"[\\u2714]\",\"color\":\"green\",\"clickEvent\":{\"action\":\"suggest_command\",\"value\":\"/sc replace " + (args.length > 1 ? args[1] : null) + " " + String.valueOf(lastSavecmdCommand).replace("/savecmd add " + (args.length > 1 ? args[1] : null) + " ", "").replace("\\", "\\\\").replace("\"", "\\\"") + "\"}},{\"text\":\" or \"},{\"text\":\"[\\u274c]\",\"color\":\"dark_red\",\"insertion\":\"don't click tick \\u2714\"}]"));
                                }
                                // Same prompt built from the raw /sc line. The suggested command
                                // always uses the /sc form.
                                if (String.valueOf(lastSavecmdCommand).contains("null")) {
                                    ((Player) sender).spigot().sendMessage(ComponentSerializer.parse("[\"\",{\"text\":\"Do you like to replace it?\\n\"},{\"text\":\"[\\u2714]\",\"color\":\"green\",\"clickEvent\":{\"action\":\"suggest_command\",\"value\":\"/sc replace " + (args.length > 1 ? args[1] : null) + " " + String.valueOf(lastScCommand).replace("/sc add " + (args.length > 1 ? args[1] : null) + " ", "").replace("\\", "\\\\").replace("\"", "\\\"") + "\"}},{\"text\":\" or \"},{\"text\":\"[\\u274c]\",\"color\":\"dark_red\",\"insertion\":\"don't click tick \\u2714\"}]"));
                                }
                            }
                        } else {
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("message.range"))));
                        }
                    }
                }
                // Subcommands that need only a slot or a name. Three-argument add and replace
                // lines also reach this block, but their keywords match none of these.
                if ((args.length > 0 ? args[0] : null) != null && (args.length > 1 ? args[1] : null) != null) {
                    // Remove writes the literal text "null". The menus treat that as an empty slot
                    // and add treats it as free, without checking the slot range.
                    if (checkEquals(args.length > 0 ? args[0] : null, ChatColor.translateAlternateColorCodes('&', "remove"))) {
                        PlayerDataManager.getInstance().setData((OfflinePlayer) sender, "cmd." + (args.length > 1 ? args[1] : null), ChatColor.translateAlternateColorCodes('&', "null"));
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("message.remove"))));
                    }
                    if (checkEquals(args.length > 0 ? args[0] : null, ChatColor.translateAlternateColorCodes('&', "open"))) {
                        // A cmd.type value shows that the join listener has run for that name,
                        // which is taken to mean the player has joined at least once.
                        if (PlayerDataManager.getInstance().getData(Bukkit.getOfflinePlayer(args.length > 1 ? args[1] : null), "cmd.type") != null) {
                            // A player's menu can be opened by others only if its type is exactly
                            // "public". Holders of sc.admin can open it either way.
                            if (!checkEquals(PlayerDataManager.getInstance().getData(Bukkit.getOfflinePlayer(args.length > 1 ? args[1] : null), "cmd.type"), "public") && !((Permissible) sender).hasPermission("sc.admin")) {
                                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ChatColor.translateAlternateColorCodes('&', "&cIts not Public")));
                            } else {
                                // The viewer-to-owner entry read by the admin builder and by the
                                // admin click branch.
                                targetName.put(sender.getName(), args.length > 1 ? args[1] : null);
                                // The admin menu opens ten ticks later through the scheduler, so
                                // it runs on the main server thread after this command returns.
                                new BukkitRunnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            GUIManager.getInstance().open("admin", (Player) sender);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }.runTaskLater(getInstance(), (long) (10));
                            }
                        } else {
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ChatColor.translateAlternateColorCodes('&', "&cPlayer never Joined!!")));
                        }
                    }
                    // Any word is stored as the type. Only "public" changes how open behaves.
                    if (checkEquals(args.length > 0 ? args[0] : null, "set")) {
                        PlayerDataManager.getInstance().setData((OfflinePlayer) sender, "cmd.type", args.length > 1 ? args[1] : null);
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', String.valueOf(ChatColor.translateAlternateColorCodes('&', "&cYour GUI is now ")) + (args.length > 1 ? args[1] : null)));
                    }
                }
                // No arguments: the largest menu the sender's permissions allow is opened,
                // checking sc.slot54 first and falling back to the nine-slot menu for sc.player.
                if ((args.length > 0 ? args[0] : null) == null && (args.length > 1 ? args[1] : null) == null) {
                    if (((Permissible) sender).hasPermission("sc.slot54")) {
                        GUIManager.getInstance().open("54", (Player) sender);
                    }
                    else if (((Permissible) sender).hasPermission("sc.slot27")) {
                        GUIManager.getInstance().open("27", (Player) sender);
                    }
                    else if (((Permissible) sender).hasPermission("sc.slot9")) {
                        GUIManager.getInstance().open("9", (Player) sender);
                    }
                    else if (((Permissible) sender).hasPermission("sc.player")) {
                        GUIManager.getInstance().open("9", (Player) sender);
                    }
                }
                // Lists the sender's own history with the same format as scadmin history.
                if ((args.length > 0 ? args[0] : null) != null && checkEquals(args.length > 0 ? args[0] : null, "history")) {
                    historyLines = new ArrayList<String>(Arrays.asList(new String[]{ChatColor.translateAlternateColorCodes('&', ChatColor.translateAlternateColorCodes('&', "&6&lCommand history:"))}));
                    if (PlayerDataManager.getInstance().getData((OfflinePlayer) sender, "cmd.history") != null) {
                        for (Object _entry : (List) PlayerDataManager.getInstance().getData((OfflinePlayer) sender, "cmd.history")) {
                            ((Collection<String>) historyLines).add("- " + String.valueOf(_entry));
                        }
                    }
                    sender.sendMessage(((Collection<String>) historyLines).toArray(new String[0]));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return true;
        }
        // Reached for any other command routed to this plugin, which also reports success.
        return true;
    }
    /**
     * Empty hook: accepts a name and arguments and does nothing.
     */
    public static void procedure(String _name, List _args) throws Exception {}
    
    /**
     * Companion hook that always returns null.
     */
    public static Object function(String _name, List _args) throws Exception {
        return null;
    }
    
    /**
     * Turns any value into a list. A List is returned as the same instance, an array is copied
     * element by element through reflection (so int[] gives boxed Integers), a Collection is
     * copied, an Iterator is drained, and anything else becomes a one-element list. A null
     * argument throws NullPointerException at getClass.
     */
    public static List createList(Object _obj) {
        if ((_obj) instanceof List) {
            return ((List)_obj);
        }
        List _list = new ArrayList<Object>();
        // Reflection handles primitive and object arrays alike, which a cast to Object[] could
        // not.
        if (_obj.getClass().isArray()) {
            final int len = Array.getLength(_obj);
            for (int i = 0; i < len; i++)
                _list.add(Array.get(_obj, i));
        } else if (_obj instanceof Collection)
            _list.addAll((Collection<?>)_obj);
        else if (_obj instanceof Iterator)
            ((Iterator<?>)_obj).forEachRemaining(_list::add);
        else _list.add(_obj);
        return _list;
    }
    
    /**
     * Copies a resource bundled in the plugin jar into the data folder under the same relative
     * path, but only when no file exists there yet, so edits a server owner made are kept.
     */
    public static void createResourceFile(final String path) {
        final Path resourcePath = getInstance().getDataFolder().toPath().resolve(path);
        if (Files.notExists(resourcePath)) {
            // The leading slash makes the lookup start at the jar root instead of this class's
            // package. The resource must exist, since copying a null stream fails.
            try (final InputStream is = PluginMain.class.getResourceAsStream("/" + path)) {
                // Parent folders are created first, because Files.copy does not create them.
                Files.createDirectories(resourcePath.getParent());
                Files.copy(is, resourcePath);
            }
            catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Returns the instance stored in onEnable, or null before the plugin is enabled.
     */
    public static PluginMain getInstance() {
        return instance;
    }
    
    // By player's name: raw command lines of the last /sc and /savecmd add/replace, dropped shortly after use
    public static Map<String, Object> lastScCommand = new HashMap<>();
    public static Map<String, Object> lastSavecmdCommand = new HashMap<>();
    
    // By viewer's name: the player whose saved commands are shown in the admin GUI
    public static Map<String, Object> targetName = new HashMap<>();
    
    /**
     * Runs after a click in one of the registered menus and branches on the menu id. Slot numbers
     * map straight to cmd.<slot> keys. For example a click on slot 7 reads cmd.7, because
     * Math.round on an int returns an int.
     */
    @EventHandler
    public void onGUIClick(final GUIClickEvent e) throws Exception {
        if (e.getID().equalsIgnoreCase("27")) {
            // The item's text form includes its material name, so only slots holding the
            // configured saved-command material react. Filler items are ignored as long as their
            // material name does not contain that name.
            if (String.valueOf(e.getCurrentItem()).contains(String.valueOf(getInstance().getConfig().get("item")))) {
                if (checkEquals(e.getClick(), ClickType.LEFT)) {
                    // Bukkit.dispatchCommand runs the stored text as the clicker, without a
                    // leading slash, so the clicker's own permissions apply.
                    Bukkit.dispatchCommand(e.getWhoClicked(), String.valueOf(PlayerDataManager.getInstance().getData((OfflinePlayer)e.getWhoClicked(), "cmd." + String.valueOf(Math.round(e.getSlot())))));
                    e.getWhoClicked().closeInventory();
                    // Logging needs config log to be the boolean true, since checkEquals uses
                    // Boolean.equals for non-numbers.
                    if (checkEquals(getInstance().getConfig().get("log"), true)) {
                        Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', String.valueOf(ChatColor.translateAlternateColorCodes('&', "&2[Savecmd]&r ")) + e.getWhoClicked().getName() + " >> /" + String.valueOf(PlayerDataManager.getInstance().getData((OfflinePlayer)e.getWhoClicked(), "cmd." + String.valueOf(Math.round(e.getSlot()))))));
                    }
                }
                // A right click does not run anything. It sends a clickable line that puts "/"
                // plus the escaped command into the chat box.
                if (checkEquals(e.getClick(), ClickType.RIGHT)) {
                    ((Player) e.getWhoClicked()).spigot().sendMessage(ComponentSerializer.parse("{\"text\":\"Click here to load command [\\u2714]\",\"bold\":true,\"color\":\"green\",\"clickEvent\":{\"action\":\"suggest_command\",\"value\":\"/" + String.valueOf(PlayerDataManager.getInstance().getData((OfflinePlayer)e.getWhoClicked(), "cmd." + String.valueOf(Math.round(e.getSlot())))).replace("\\", "\\\\").replace("\"", "\\\"") + "\"}}"));
                    e.getWhoClicked().closeInventory();
                }
            }
        } else if (e.getID().equalsIgnoreCase("admin")) {
            Object ownerName = null;
            // Admin clicks run the owner's command as the viewer, but only for holders of sc.admin
            // and only when the clicked slot holds an item. No material check is made here.
            if (e.getWhoClicked().hasPermission("sc.admin") && e.getCurrentItem() != null) {
                    // The owner's name comes from the entry that savecmd open stored for this
                    // viewer.
                    ownerName = targetName.get(e.getWhoClicked().getName());
                    Bukkit.dispatchCommand(e.getWhoClicked(), String.valueOf(PlayerDataManager.getInstance().getData(Bukkit.getOfflinePlayer(String.valueOf(ownerName)), "cmd." + String.valueOf(Math.round(e.getSlot())))));
                    e.getWhoClicked().closeInventory();
                    if (checkEquals(getInstance().getConfig().get("log"), true)) {
                        Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', String.valueOf(ChatColor.translateAlternateColorCodes('&', "&2[Savecmd]&r ")) + e.getWhoClicked().getName() + " >> /" + String.valueOf(PlayerDataManager.getInstance().getData(Bukkit.getOfflinePlayer(String.valueOf(ownerName)), "cmd." + String.valueOf(Math.round(e.getSlot()))))));
                    }
            }
        } else if (e.getID().equalsIgnoreCase("9")) {
            // Same handling as the 27-slot menu.
            if (String.valueOf(e.getCurrentItem()).contains(String.valueOf(getInstance().getConfig().get("item")))) {
                if (checkEquals(e.getClick(), ClickType.LEFT)) {
                    Bukkit.dispatchCommand(e.getWhoClicked(), String.valueOf(PlayerDataManager.getInstance().getData((OfflinePlayer)e.getWhoClicked(), "cmd." + String.valueOf(Math.round(e.getSlot())))));
                    e.getWhoClicked().closeInventory();
                    if (checkEquals(getInstance().getConfig().get("log"), true)) {
                        Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', String.valueOf(ChatColor.translateAlternateColorCodes('&', "&2[Savecmd]&r ")) + e.getWhoClicked().getName() + " >> /" + String.valueOf(PlayerDataManager.getInstance().getData((OfflinePlayer)e.getWhoClicked(), "cmd." + String.valueOf(Math.round(e.getSlot()))))));
                    }
                }
                // Unlike the other menus, the prompt text is config message.load. It goes into the
                // JSON as written, so it must be valid inside a JSON string.
                if (checkEquals(e.getClick(), ClickType.RIGHT)) {
                    ((Player) e.getWhoClicked()).spigot().sendMessage(ComponentSerializer.parse("{\"text\":\"" + String.valueOf(getInstance().getConfig().get("message.load")) + "\",\"bold\":true,\"color\":\"green\",\"clickEvent\":{\"action\":\"suggest_command\",\"value\":\"/" + String.valueOf(PlayerDataManager.getInstance().getData((OfflinePlayer)e.getWhoClicked(), "cmd." + String.valueOf(Math.round(e.getSlot())))).replace("\\", "\\\\").replace("\"", "\\\"") + "\"}}"));
                    e.getWhoClicked().closeInventory();
                }
            }
        } else if (e.getID().equalsIgnoreCase("54")) {
            // Same handling for the 54-slot menu.
            if (String.valueOf(e.getCurrentItem()).contains(String.valueOf(getInstance().getConfig().get("item")))) {
                if (checkEquals(e.getClick(), ClickType.LEFT)) {
                    Bukkit.dispatchCommand(e.getWhoClicked(), String.valueOf(PlayerDataManager.getInstance().getData((OfflinePlayer)e.getWhoClicked(), "cmd." + String.valueOf(Math.round(e.getSlot())))));
                    e.getWhoClicked().closeInventory();
                    if (checkEquals(getInstance().getConfig().get("log"), true)) {
                        Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', String.valueOf(ChatColor.translateAlternateColorCodes('&', "&2[Savecmd]&r ")) + e.getWhoClicked().getName() + " >> /" + String.valueOf(PlayerDataManager.getInstance().getData((OfflinePlayer)e.getWhoClicked(), "cmd." + String.valueOf(Math.round(e.getSlot()))))));
                    }
                }
                if (checkEquals(e.getClick(), ClickType.RIGHT)) {
                    ((Player) e.getWhoClicked()).spigot().sendMessage(ComponentSerializer.parse("{\"text\":\"Click here to load command [\\u2714]\",\"bold\":true,\"color\":\"green\",\"clickEvent\":{\"action\":\"suggest_command\",\"value\":\"/" + String.valueOf(PlayerDataManager.getInstance().getData((OfflinePlayer)e.getWhoClicked(), "cmd." + String.valueOf(Math.round(e.getSlot())))).replace("\\", "\\\\").replace("\"", "\\\"") + "\"}}"));
                    e.getWhoClicked().closeInventory();
                }
            }
        }
    }
    
    /**
     * Seeds defaults on first join: the type becomes "private", and the history becomes an empty
     * list that add and replace later change in place.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerJoin(final PlayerJoinEvent e) throws Exception {
        if (PlayerDataManager.getInstance().getData(e.getPlayer(), "cmd.type") == null) {
            PlayerDataManager.getInstance().setData(e.getPlayer(), "cmd.type", ChatColor.translateAlternateColorCodes('&', "private"));
        }
        if (PlayerDataManager.getInstance().getData(e.getPlayer(), "cmd.history") == null) {
            PlayerDataManager.getInstance().setData(e.getPlayer(), "cmd.history", new ArrayList<>());
        }
    }
    
    /**
     * Runs before the command executes, so the raw line is already stored when onCommand reads it.
     * Each entry is removed 40 ticks later, about two seconds at the normal 20 ticks per second.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onCommandPreprocess(final PlayerCommandPreprocessEvent e) throws Exception {
        // Prefix matching on the raw line, so "/sc add 3 home" and "/sc replace 3 home" are both
        // recorded.
        if (e.getMessage().startsWith("/sc add") || e.getMessage().startsWith("/sc replace")) {
            lastScCommand.put(e.getPlayer().getName(), e.getMessage());
            // Removal is keyed by player name only. If the player issues another such command
            // within the 40 ticks, this task removes whichever line is stored by then.
            new BukkitRunnable() {
                @Override
                public void run() {
                    try {
                        lastScCommand.remove(e.getPlayer().getName());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }.runTaskLater(getInstance(), (long) (40));
        }
        // The same recording for the /savecmd spelling, kept in its own map so onCommand can tell
        // which prefix to strip.
        if (e.getMessage().startsWith("/savecmd add") || e.getMessage().startsWith("/savecmd replace")) {
            lastSavecmdCommand.put(e.getPlayer().getName(), e.getMessage());
            new BukkitRunnable() {
                @Override
                public void run() {
                    try {
                        lastSavecmdCommand.remove(e.getPlayer().getName());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }.runTaskLater(getInstance(), (long) (40));
        }
    }
    
    /**
     * Suggests completions only when the typed buffer equals one of the listed prefixes exactly,
     * including the trailing space, and only for holders of sc.player.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onTabComplete(final TabCompleteEvent e) throws Exception {
        if (((Permissible) e.getSender()).hasPermission("sc.player")) {
            if (checkEquals(e.getBuffer(), ChatColor.translateAlternateColorCodes('&', "/sc ")) || checkEquals(e.getBuffer(), ChatColor.translateAlternateColorCodes('&', "/savecmd "))) {
                e.setCompletions(new ArrayList<String>(Arrays.asList(new String[]{ChatColor.translateAlternateColorCodes('&', "add"), ChatColor.translateAlternateColorCodes('&', "remove"), ChatColor.translateAlternateColorCodes('&', "set"), ChatColor.translateAlternateColorCodes('&', "open"), ChatColor.translateAlternateColorCodes('&', "replace"), ChatColor.translateAlternateColorCodes('&', "history")})));
            }
            else if (checkEquals(e.getBuffer(), ChatColor.translateAlternateColorCodes('&', "/sc add ")) || checkEquals(e.getBuffer(), ChatColor.translateAlternateColorCodes('&', "/savecmd add "))) {
                // Add and remove offer slots 1 to 5 as hints, although any slot from 0 to 53 is
                // accepted.
                e.setCompletions(new ArrayList<String>(Arrays.asList(new String[]{ChatColor.translateAlternateColorCodes('&', "1"), ChatColor.translateAlternateColorCodes('&', "2"), ChatColor.translateAlternateColorCodes('&', "3"), ChatColor.translateAlternateColorCodes('&', "4"), ChatColor.translateAlternateColorCodes('&', "5")})));
            }
            else if (checkEquals(e.getBuffer(), ChatColor.translateAlternateColorCodes('&', "/sc remove ")) || checkEquals(e.getBuffer(), ChatColor.translateAlternateColorCodes('&', "/savecmd remove "))) {
                e.setCompletions(new ArrayList<String>(Arrays.asList(new String[]{ChatColor.translateAlternateColorCodes('&', "1"), ChatColor.translateAlternateColorCodes('&', "2"), ChatColor.translateAlternateColorCodes('&', "3"), ChatColor.translateAlternateColorCodes('&', "4"), ChatColor.translateAlternateColorCodes('&', "5")})));
            }
            else if (checkEquals(e.getBuffer(), ChatColor.translateAlternateColorCodes('&', "/sc open ")) || checkEquals(e.getBuffer(), ChatColor.translateAlternateColorCodes('&', "/savecmd open "))) {
                // A placeholder hint for open, not a list of player names.
                e.setCompletions(new ArrayList<String>(Arrays.asList(new String[]{ChatColor.translateAlternateColorCodes('&', "<player>")})));
            }
            else if (checkEquals(e.getBuffer(), ChatColor.translateAlternateColorCodes('&', "/sc set ")) || checkEquals(e.getBuffer(), ChatColor.translateAlternateColorCodes('&', "/savecmd set "))) {
                e.setCompletions(new ArrayList<String>(Arrays.asList(new String[]{ChatColor.translateAlternateColorCodes('&', "public"), ChatColor.translateAlternateColorCodes('&', "private")})));
            }
            else if (checkEquals(e.getBuffer(), ChatColor.translateAlternateColorCodes('&', "/scadmin "))) {
                // Listed under the sc.player check, so scadmin completions are offered only to
                // players who also hold that permission.
                e.setCompletions(new ArrayList<String>(Arrays.asList(new String[]{ChatColor.translateAlternateColorCodes('&', "reload"), ChatColor.translateAlternateColorCodes('&', "history")})));
            }
        }
    }
    
    /**
     * Builds an item with a display name and lore. For materials without meta, such as AIR,
     * getItemMeta returns null and the plain item is returned without a name.
     */
    public static ItemStack getNamedItemWithLore(final Material material, final String name, final List<String> lore) {
        final ItemStack item = new ItemStack(material);
        final ItemMeta itemMeta = item.getItemMeta();
        if (itemMeta != null) {
            itemMeta.setDisplayName(name);
            itemMeta.setLore(lore);
            item.setItemMeta(itemMeta);
        }
        return item;
    }
    
    /**
     * Null-tolerant equality: a null on either side gives false. Two numbers compare by double
     * value, so Integer 1 equals Double 1.0, and any other pair uses equals, as for the ClickType
     * enum and Boolean checks above.
     */
    public static boolean checkEquals(Object a, Object b) {
        if (a == null || b == null) {
            return false;
        }
        if (a instanceof Number && b instanceof Number)
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        return (
                a.equals(b));
    }
    
}
