/* Stand-in for Paper's Bed: a bed half, head or foot, facing from foot to head. */
package org.bukkit.block.data.type;

import org.bukkit.block.data.Directional;

public interface Bed extends Directional {
    enum Part { HEAD, FOOT }

    Part getPart();

    void setPart(Part part);
}
