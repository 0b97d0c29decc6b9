/* Stand-in for Paper's Statistic: the statistics the plug-in sets. */
package org.bukkit;

public enum Statistic { TIME_SINCE_REST }
