/* Stand-in for Paper's Event: something the server tells listeners about. */
package org.bukkit.event;

public abstract class Event {
    /** Whether an action an event stands for takes place: refused, as the server decides, or allowed. */
    public enum Result { DENY, DEFAULT, ALLOW }
}
