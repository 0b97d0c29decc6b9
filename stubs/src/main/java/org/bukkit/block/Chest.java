/* Stand-in for Paper's Chest block state. */
package org.bukkit.block;

public interface Chest extends Container {
}
