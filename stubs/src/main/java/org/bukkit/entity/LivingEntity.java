/*
 * Stand-in for Paper's LivingEntity: health (reaching 0 fires EntityDeathEvent, then drops what
 * the event left and removes the entity), a leash, attributes and potion effects.
 */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private double health = 20;
    private Entity leashHolder;

    public LivingEntity(EntityType type, Location location) {
        super(type, location);
        attributes.put(Attribute.SAFE_FALL_DISTANCE, new AttributeInstance(3.0));
    }

    public double getHealth() { return health; }
    public boolean isLeashed() { return leashHolder != null; }
    public void setLeashHolder(Entity holder) { leashHolder = holder; }
    public AttributeInstance getAttribute(Attribute attribute) { return attributes.get(attribute); }
    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public Location getEyeLocation() {
        return getLocation().add(0, 1.62, 0);
    }

    /**
     * Accepts any value, whereas Paper throws for health below zero or above the maximum.
     */
    public void setHealth(double health) {
        boolean dies = health <= 0 && this.health > 0;
        this.health = health;
        if (!dies) return;
        List<ItemStack> drops = new ArrayList<>();
        // Drops are fixed here, unlike the server's loot tables: one rotten flesh for a zombie,
        // one beef for a cow, none otherwise, plus 5 experience.
        if (getType() == EntityType.ZOMBIE) drops.add(new ItemStack(Material.ROTTEN_FLESH));
        if (getType() == EntityType.COW) drops.add(new ItemStack(Material.BEEF));
        EntityDeathEvent event = new EntityDeathEvent(this, drops, 5);
        Bukkit.getPluginManager().callEvent(event);
        for (ItemStack drop : event.getDrops()) getWorld().dropItemNaturally(getLocation(), drop);
        if (event.getDroppedExp() > 0) {
            getWorld().spawn(getLocation(), ExperienceOrb.class, orb -> orb.setExperience(event.getDroppedExp()));
        }
        remove();
    }
}
