/* Stand-in for Paper's Tameable: an animal that a player can tame. */
package org.bukkit.entity;

public interface Tameable {
    boolean isTamed();

    void setTamed(boolean tamed);
}
