/* Stand-in for Paper's EntityType: the entity types the plug-in, its config and its runs name. */
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ITEM, EXPERIENCE_ORB, OAK_BOAT, COW, PIG, WOLF, ZOGLIN, ZOMBIE, ZOMBIE_HORSE, ZOMBIE_VILLAGER,
    ZOMBIFIED_PIGLIN
}
