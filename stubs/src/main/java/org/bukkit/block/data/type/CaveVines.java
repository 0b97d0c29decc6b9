/* Stand-in for Paper's CaveVines: the growing tip of cave vines, aged and maybe bearing glow berries. */
package org.bukkit.block.data.type;

import org.bukkit.block.data.Ageable;

public interface CaveVines extends Ageable, CaveVinesPlant {
}
