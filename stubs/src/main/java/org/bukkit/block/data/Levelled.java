/* Stand-in for Paper's Levelled: block data with a level, such as a LIGHT block's brightness. */
package org.bukkit.block.data;

public interface Levelled extends BlockData {
    int getLevel();

    void setLevel(int level);
}
