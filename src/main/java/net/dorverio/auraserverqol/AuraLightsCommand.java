/*
 * Flips a player's dynamic-lighting preference in UserDataManager, then reads the state back to
 * choose the ENABLED or DISABLED message, so the reply shows what was stored. Console senders are
 * told that only players can use it.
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

public class AuraLightsCommand implements CommandExecutor {

    private final UserDataManager userDataManager;

    public AuraLightsCommand(UserDataManager userDataManager) {
        this.userDataManager = userDataManager;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String @NonNull [] args) {
        if (sender instanceof Player player) {
            userDataManager.toggleLighting(player);
            boolean newState = userDataManager.isLightingEnabled(player);

            if (newState) {
                player.sendMessage(Component.text("Dynamic Lighting has been ", NamedTextColor.GRAY)
                        .append(Component.text("ENABLED", NamedTextColor.GREEN))
                        .append(Component.text(".", NamedTextColor.GRAY)));
            } else {
                player.sendMessage(Component.text("Dynamic Lighting has been ", NamedTextColor.GRAY)
                        .append(Component.text("DISABLED", NamedTextColor.RED))
                        .append(Component.text(".", NamedTextColor.GRAY)));
            }
            return true;
        } else {
            sender.sendMessage(Component.text("Only players can use this command.", NamedTextColor.RED));
            return true;
        }
    }
}
