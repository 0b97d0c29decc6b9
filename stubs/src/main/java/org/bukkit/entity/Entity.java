/*
 * Stand-in for Paper's Entity: an id, a type, a place in a world, velocity, a vehicle, a custom
 * name and persistent data.
 */
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

public class Entity {
    private final UUID uuid = UUID.randomUUID();
    private final EntityType type;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private Entity vehicle;
    private Component customName;
    private boolean removed;

    public Entity(EntityType type, Location location) {
        this.type = type;
        this.location = location;
    }

    public UUID getUniqueId() { return uuid; }
    public EntityType getType() { return type; }
    public World getWorld() { return location.getWorld(); }
    public Location getLocation() { return location.clone(); }
    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
    public Entity getVehicle() { return vehicle; }
    public Component customName() { return customName; }
    public void customName(Component customName) { this.customName = customName; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public boolean isValid() { return !removed; }

    /**
     * Always succeeds and fires no event here, while Paper fires a teleport event and can refuse.
     */
    public boolean teleport(Location to) {
        if (to.getWorld() != getWorld()) {
            getWorld().removeEntity(this);
            to.getWorld().addEntity(this);
        }
        location = to.clone();
        return true;
    }

    /**
     * Only the passenger's vehicle is set here, while Paper also fires a mount event and refuses
     * an entity riding itself.
     */
    public boolean addPassenger(Entity passenger) {
        passenger.vehicle = this;
        return true;
    }

    public List<Entity> getNearbyEntities(double x, double y, double z) {
        return getWorld().getNearbyEntities(location, x, y, z).stream().filter(e -> e != this).toList();
    }

    public void remove() {
        removed = true;
        getWorld().removeEntity(this);
    }
}
