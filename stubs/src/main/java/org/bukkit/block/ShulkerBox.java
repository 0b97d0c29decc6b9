/* Stand-in for Paper's ShulkerBox block state. */
package org.bukkit.block;

public interface ShulkerBox extends Container {
}
