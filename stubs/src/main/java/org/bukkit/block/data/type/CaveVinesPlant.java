/* Stand-in for Paper's CaveVinesPlant: a cave vine segment that may bear glow berries. */
package org.bukkit.block.data.type;

import org.bukkit.block.data.BlockData;

public interface CaveVinesPlant extends BlockData {
    boolean hasBerries();

    void setBerries(boolean berries);
}
