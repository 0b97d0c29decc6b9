/* Stand-in for Paper's Plugin: a loaded plug-in with a name. */
package org.bukkit.plugin;

public interface Plugin {
    String getName();

    boolean isEnabled();
}
