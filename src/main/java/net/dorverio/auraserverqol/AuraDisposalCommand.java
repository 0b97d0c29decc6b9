/*
 * Handles /auradisposal, the typed way into the disposal window (guide page 5). While item
 * disposal is switched off it only says so. A player holding a lava bucket in the main or off
 * hand gets the window from ItemDisposalListener; anyone else is told a lava bucket is needed.
 */
package net.dorverio.auraserverqol;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.PlayerInventory;
import org.jetbrains.annotations.NotNull;
import org.jspecify.annotations.NonNull;

public class AuraDisposalCommand implements CommandExecutor {

    private final ItemDisposalListener disposalListener;

    public AuraDisposalCommand(ItemDisposalListener disposalListener) {
        this.disposalListener = disposalListener;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String @NonNull [] args) {
        if (!disposalListener.isEnabled()) {
            sender.sendMessage(Component.text("Item disposal is currently disabled.", NamedTextColor.RED));
            return true;
        }
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Component.text("Only players can use this command.", NamedTextColor.RED));
            return true;
        }

        PlayerInventory inv = player.getInventory();
        if (inv.getItemInMainHand().getType() == Material.LAVA_BUCKET || inv.getItemInOffHand().getType() == Material.LAVA_BUCKET) {
            disposalListener.openDisposalGUI(player);
        } else {
            player.sendMessage(Component.text("You must hold a ", NamedTextColor.GRAY)
                    .append(Component.text("Lava Bucket", NamedTextColor.GOLD))
                    .append(Component.text(" in your main hand or off hand to open disposal.", NamedTextColor.GRAY)));
        }
        return true;
    }
}
