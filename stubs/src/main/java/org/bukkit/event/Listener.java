/* Stand-in for Paper's Listener: a holder of event handler methods. */
package org.bukkit.event;

public interface Listener {
}
