/* Stand-in for Paper's Wolf: a living entity that can be tamed. */
package org.bukkit.entity;

import org.bukkit.Location;

public class Wolf extends LivingEntity implements Tameable {
    private boolean tamed;

    public Wolf(Location location) {
        super(EntityType.WOLF, location);
    }

    @Override
    public boolean isTamed() { return tamed; }

    @Override
    public void setTamed(boolean tamed) { this.tamed = tamed; }
}
