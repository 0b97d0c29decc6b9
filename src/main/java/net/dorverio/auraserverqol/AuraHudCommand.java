/*
 * Flips a player's HUD preference in UserDataManager and applies it at once instead of waiting
 * for the HUD timer: switching off removes the boss bar, switching on draws it straight away when
 * AuraHUD.enabled is on. The reply reads the stored state back, like the other toggle commands.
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

public class AuraHudCommand implements CommandExecutor {

    private final AuraServerQoL plugin;
    private final UserDataManager userDataManager;
    private final AuraHudManager auraHudManager;

    public AuraHudCommand(AuraServerQoL plugin, UserDataManager userDataManager, AuraHudManager auraHudManager) {
        this.plugin = plugin;
        this.userDataManager = userDataManager;
        this.auraHudManager = auraHudManager;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String @NonNull [] args) {
        if (sender instanceof Player player) {
            userDataManager.toggleHud(player);
            boolean newState = userDataManager.isHudEnabled(player);

            if (newState) {
                // With the HUD feature off there is no timer, so no bar is drawn either.
                if (plugin.getConfig().getBoolean("AuraHUD.enabled", true)) {
                    auraHudManager.updatePlayerHud(player);
                }
                player.sendMessage(Component.text("AuraHUD has been ", NamedTextColor.GRAY)
                        .append(Component.text("ENABLED", NamedTextColor.GREEN))
                        .append(Component.text(".", NamedTextColor.GRAY)));
            } else {
                auraHudManager.removePlayerBar(player);
                player.sendMessage(Component.text("AuraHUD has been ", NamedTextColor.GRAY)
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
