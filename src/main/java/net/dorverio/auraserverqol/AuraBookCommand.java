/*
 * Handles /aurabook: a player is given a fresh guidebook through GuideBookManager, which also
 * confirms in chat. Console senders are told that only players can use it.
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

public class AuraBookCommand implements CommandExecutor {

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String @NonNull [] args) {
        if (sender instanceof Player player) {
            GuideBookManager.giveGuideBook(player);
        } else {
            sender.sendMessage(Component.text("Only players can use this command.", NamedTextColor.RED));
        }
        return true;
    }
}
