/* Stand-in for Paper's Boat: a vehicle entity. */
package org.bukkit.entity;

import org.bukkit.Location;

public class Boat extends Entity {
    public Boat(Location location) {
        super(EntityType.OAK_BOAT, location);
    }
}
