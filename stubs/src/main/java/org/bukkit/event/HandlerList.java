// Stand-in for the Spigot API (not Spigot's code): the stand-in's PluginManager keeps the handlers itself.
package org.bukkit.event;

public class HandlerList {
}
