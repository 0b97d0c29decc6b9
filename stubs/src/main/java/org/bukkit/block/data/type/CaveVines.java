/* Stand-in for Paper's CaveVines: cave vines that may bear glow berries. */
package org.bukkit.block.data.type;

import org.bukkit.block.data.BlockData;

public interface CaveVines extends BlockData {
    boolean hasBerries();

    void setBerries(boolean berries);
}
