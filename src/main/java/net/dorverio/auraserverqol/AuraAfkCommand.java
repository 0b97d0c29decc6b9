/*
 * Handles /auraafk: toggles the player's hand-set AFK state in AfkManager and says which way it
 * went. Moving or turning afterwards ends a hand-set AFK. While AuraAFK.enabled is off it only
 * says that AFK is disabled.
 */
package net.dorverio.auraserverqol;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jspecify.annotations.NonNull;

public class AuraAfkCommand implements CommandExecutor {

    private final AuraServerQoL plugin;
    private final AfkManager afkManager;

    public AuraAfkCommand(AuraServerQoL plugin, AfkManager afkManager) {
        this.plugin = plugin;
        this.afkManager = afkManager;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String @NonNull [] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Component.text("Only players can use this command.", NamedTextColor.RED));
            return true;
        }
        if (!plugin.getConfig().getBoolean("AuraAFK.enabled", true)) {
            player.sendMessage(Component.text("AFK is currently disabled.", NamedTextColor.RED));
            return true;
        }

        if (afkManager.toggleAfk(player)) {
            player.sendMessage(Component.text("You are now AFK.", NamedTextColor.YELLOW));
        } else {
            player.sendMessage(Component.text("You are no longer AFK.", NamedTextColor.GREEN));
        }
        return true;
    }
}
