// Stand-in for Spigot's Material (not Spigot's code): AIR and the materials SaveCMD's config.yml names.
package org.bukkit;

public enum Material {
    AIR, PAPER, GRAY_STAINED_GLASS_PANE
}
