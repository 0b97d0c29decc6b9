/*
 * Handles a command that flips a player's tool-replacement setting in the shared UserDataManager
 * and reports the resulting state in colored chat text. Senders that are not players get a red
 * refusal instead, and nothing is toggled.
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

public class AuraToolCommand implements CommandExecutor {

    /**
     * Shared store of each player's setting; this command only flips and reads it.
     */
    private final UserDataManager userDataManager;

    public AuraToolCommand(UserDataManager userDataManager) {
        this.userDataManager = userDataManager;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String @NonNull [] args) {
        if (sender instanceof Player player) {
            userDataManager.toggleToolReplacement(player);
            // Reads the state back after toggling, so the message shows whatever the manager now
            // holds rather than an assumed flip.
            boolean newState = userDataManager.isToolReplacementEnabled(player);

            if (newState) {
                 player.sendMessage(Component.text("Auto Tool Replacement has been ", NamedTextColor.GRAY)
                                           .append(Component.text("ENABLED", NamedTextColor.GREEN))
                                           .append(Component.text(".", NamedTextColor.GRAY)));
            } else {
                 player.sendMessage(Component.text("Auto Tool Replacement has been ", NamedTextColor.GRAY)
                                           .append(Component.text("DISABLED", NamedTextColor.RED))
                                           .append(Component.text(".", NamedTextColor.GRAY)));
            }

            return true;
        } else {
            sender.sendMessage(Component.text("Only players can use this command.", NamedTextColor.RED));
            // Both branches return true, so Bukkit never prints the command's usage text, even for
            // console senders.
            return true;
        }
    }
}
