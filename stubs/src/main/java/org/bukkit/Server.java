/* Stand-in for Paper's Server: the server a plug-in runs in; standin.StandInServer is the one here. */
package org.bukkit;

import org.bukkit.plugin.PluginManager;

public interface Server {
    PluginManager getPluginManager();
}
