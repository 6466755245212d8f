package vb.$savecmd;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

// Each player's data, in <uuid>.yml in the plug-in's data folder: read when first asked for, then kept in memory
public class PlayerDataManager implements Listener {
    private static PlayerDataManager instance;
    /**
     * Entries stay until the plug-in unloads; a quit saves the player's file but keeps the entry.
     */
    private final Map<UUID, YamlConfiguration> data = new HashMap<>();

    public static PlayerDataManager getInstance() {
        if (instance == null) {
            instance = new PlayerDataManager();
        }
        return instance;
    }

    // null for what was never set; a list is the one that gets saved
    public Object getData(OfflinePlayer player, String path) {
        return dataOf(player.getUniqueId()).get(path);
    }

    public void setData(OfflinePlayer player, String path, Object value) {
        dataOf(player.getUniqueId()).set(path, value);
    }

    public void saveAllData() {
        data.keySet().forEach(this::save);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        save(e.getPlayer().getUniqueId());
    }

    private YamlConfiguration dataOf(UUID id) {
        // The first call for a UUID reads its file; a missing file gives an empty configuration.
        return data.computeIfAbsent(id, key -> YamlConfiguration.loadConfiguration(fileOf(key)));
    }

    private File fileOf(UUID id) {
        return new File(PluginMain.getInstance().getDataFolder(), id + ".yml");
    }

    private void save(UUID id) {
        try {
            // A failed write is only printed; the data stays in memory for the next save.
            dataOf(id).save(fileOf(id));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
