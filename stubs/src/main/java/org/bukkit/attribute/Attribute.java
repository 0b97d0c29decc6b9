/* Stand-in for Paper's Attribute: the attributes the plug-in sets. */
package org.bukkit.attribute;

public enum Attribute { SAFE_FALL_DISTANCE }
