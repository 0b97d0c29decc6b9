/* Stand-in for Paper's RegisteredServiceProvider: a service someone provides. */
package org.bukkit.plugin;

public record RegisteredServiceProvider<T>(T getProvider) {
}
