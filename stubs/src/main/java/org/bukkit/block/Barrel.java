/* Stand-in for Paper's Barrel block state. */
package org.bukkit.block;

public interface Barrel extends Container {
}
