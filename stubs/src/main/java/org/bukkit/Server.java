// Stand-in for the Spigot server (not Spigot's code): loads one plug-in and plays a script read from
// standard input, one action a line, printing what each player and the console would see.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.TabCompleteEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> players = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, String> commands = new HashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        public String getName() { return "CONSOLE"; }
        public boolean hasPermission(String permission) { return true; }
        public void sendMessage(String message) { print(getName(), message); }
    };
    private File pluginFolder;
    private JavaPlugin plugin;
    private long tick;

    private record Task(long due, Runnable task) {}

    // java -jar <this jar> <plug-in jar or classes folder>, in the folder that holds plugins/
    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        Server server = new Server();
        Bukkit.setServer(server);
        server.load(new File(args[0]));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null && !line.equals("stop"); ) {
            System.out.println("> " + line);
            try {
                server.act(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        print("Server", "Disabling " + server.pluginFolder.getName());
        server.plugin.onDisable();
    }

    public static void print(String name, String text) {
        System.out.println("[" + name + "] " + text);
    }

    // An offline-mode server's UUID for a player name
    public static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private void load(File jar) throws Exception {
        ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
        for (Map.Entry<String, Map<String, Object>> command : declared.entrySet()) {
            commands.put(command.getKey().toLowerCase(), command.getKey());
            Object aliases = command.getValue() == null ? null : command.getValue().get("aliases");
            for (Object alias : aliases instanceof List ? (List<?>) aliases : aliases == null ? List.of() : List.of(aliases)) {
                commands.put(String.valueOf(alias).toLowerCase(), command.getKey());
            }
        }
        pluginFolder = new File("plugins", String.valueOf(description.get("name")));
        plugin = (JavaPlugin) loader.loadClass(String.valueOf(description.get("main"))).getDeclaredConstructor().newInstance();
        print("Server", "Enabling " + description.get("name") + " v" + description.get("version"));
        plugin.onEnable();
    }

    private void act(String line) {
        String[] words = line.split(" ", 3);
        Player player = players.get(words[0]);
        if (line.startsWith("/")) {
            dispatchCommand(console, line.substring(1));
        } else if (words[0].equals("join")) {
            String[] all = line.split(" ");
            player = new Player(all[1], new HashSet<>(Arrays.asList(all).subList(2, all.length)));
            players.put(player.getName(), player);
            pluginManager.callEvent(new PlayerJoinEvent(player));
        } else if (words[0].equals("quit")) {
            pluginManager.callEvent(new PlayerQuitEvent(players.remove(words[1])));
        } else if (words[0].equals("wait")) {
            for (long end = tick + Long.parseLong(words[1]); tick < end; ) {
                tick++;
                List<Task> due = tasks.stream().filter(task -> task.due() <= tick).toList();
                tasks.removeAll(due);
                due.forEach(task -> task.task().run());
            }
        } else if (player == null) {
            print("Server", "no such action or online player: " + line);
        } else if (words[1].startsWith("/")) {
            String message = line.substring(words[0].length() + 1);
            // The command runs even if a listener cancels this event or changes its message,
            // whereas Spigot would then skip it or run the changed text.
            pluginManager.callEvent(new PlayerCommandPreprocessEvent(player, message));
            dispatchCommand(player, message.substring(1));
        } else if (words[1].equals("tab")) {
            TabCompleteEvent event = new TabCompleteEvent(player, words[2]);
            pluginManager.callEvent(event);
            print(player.getName(), "completions " + event.getCompletions());
        } else if (words[1].equals("click") && player.getOpenInventory() != null) {
            String[] click = words[2].split(" ");
            InventoryClickEvent event = new InventoryClickEvent(player, player.getOpenInventory(), Integer.parseInt(click[0]), ClickType.valueOf(click[1].toUpperCase()));
            pluginManager.callEvent(event);
            if (!event.isCancelled() && event.getCurrentItem() != null) {
                print(player.getName(), "takes " + event.getCurrentItem().getType() + " from slot " + event.getSlot());
                event.getInventory().setItem(event.getSlot(), null);
            }
        } else {
            print("Server", "no such action, or no inventory open: " + line);
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public File getPluginFolder() {
        return pluginFolder;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    /**
     * Only a full name, in any case, finds a player here; Spigot's getPlayer also matches by name
     * prefix.
     */
    public Player getPlayer(String name) {
        return players.get(name);
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayer(name);
        // A name nobody is online with gives an OfflinePlayer that only knows the offline-mode
        // UUID, while Spigot's also answers its name and whether the player has played before.
        return player != null ? player : () -> uuidOf(name);
    }

    // A command that no plug-in declares is not run here, only reported
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        String name = commands.get(words[0].toLowerCase());
        if (name == null) {
            print(sender.getName(), "runs /" + commandLine);
            return false;
        }
        return plugin.onCommand(sender, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void schedule(Runnable task, long delay) {
        tasks.add(new Task(tick + Math.max(delay, 1), task));
    }
}
