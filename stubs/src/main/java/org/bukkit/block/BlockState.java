/* Stand-in for Paper's BlockState: the state of a block beyond its data, here its type and place. */
package org.bukkit.block;

import org.bukkit.Material;

public interface BlockState {
    Material getType();

    Block getBlock();
}
