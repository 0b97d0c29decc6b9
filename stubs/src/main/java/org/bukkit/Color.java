/* Stand-in for Paper's Color: an RGB colour, as particle data. */
package org.bukkit;

public record Color(int rgb) {
    public static final Color WHITE = new Color(0xFFFFFF);
}
