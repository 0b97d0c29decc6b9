/* Stand-in for Paper's PotionEffectType: the effects the plug-in gives. */
package org.bukkit.potion;

public enum PotionEffectType { BLINDNESS }
