/* Stand-in for Paper's PotionEffect: an effect type with its duration and amplifier. */
package org.bukkit.potion;

public record PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
    public PotionEffectType getType() {
        return type;
    }
}
