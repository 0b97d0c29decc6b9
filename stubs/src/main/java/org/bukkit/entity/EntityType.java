/* Stand-in for Paper's EntityType: the entity types the plug-in, its config and its runs name. */
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ITEM, EXPERIENCE_ORB, OAK_BOAT, ARMOR_STAND, BAT, CAT, CHICKEN, COW, CREEPER, ENDERMAN, HORSE,
    PIG, SHEEP, SKELETON, SPIDER, VILLAGER, WOLF, ZOGLIN, ZOMBIE, ZOMBIE_HORSE, ZOMBIE_VILLAGER,
    ZOMBIFIED_PIGLIN
}
