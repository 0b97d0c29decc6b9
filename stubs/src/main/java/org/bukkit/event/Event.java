/* Stand-in for Paper's Event: something the server tells listeners about. */
package org.bukkit.event;

public abstract class Event {
}
