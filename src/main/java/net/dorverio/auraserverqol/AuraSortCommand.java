/*
 * Flips a player's sorting-button preference in UserDataManager, then reads the state back to
 * choose the ENABLED or DISABLED message. The reply therefore shows what is stored after the
 * toggle, not a guess made before it.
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

/**
 * Handles the /aurasort toggle command.
 */
public class AuraSortCommand implements CommandExecutor {

    private final UserDataManager userDataManager;

    public AuraSortCommand(UserDataManager userDataManager) {
        this.userDataManager = userDataManager;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String @NonNull [] args) {
        // Only players have a stored preference; console and other senders get a red notice
        // instead.
        if (sender instanceof Player player) {
            userDataManager.toggleSorting(player);
            // Reading back after toggleSorting keeps the reply tied to the stored value.
            boolean enabled = userDataManager.isSortingEnabled(player);
            
            if (enabled) {
                player.sendMessage(Component.text("AuraSort inventory sorting buttons have been ", NamedTextColor.GRAY)
                        .append(Component.text("ENABLED", NamedTextColor.GREEN))
                        .append(Component.text(".", NamedTextColor.GRAY)));
            } else {
                player.sendMessage(Component.text("AuraSort inventory sorting buttons have been ", NamedTextColor.GRAY)
                        .append(Component.text("DISABLED", NamedTextColor.RED))
                        .append(Component.text(".", NamedTextColor.GRAY)));
            }
            // Both branches return true, so Bukkit never prints the command's usage text.
            return true;
        } else {
            sender.sendMessage(Component.text("This command can only be used in-game.", NamedTextColor.RED));
            return true;
        }
    }
}
