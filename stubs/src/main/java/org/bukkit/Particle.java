/* Stand-in for Paper's Particle: the particles the plug-in spawns. */
package org.bukkit;

public enum Particle { SMOKE, FLASH, HAPPY_VILLAGER }
