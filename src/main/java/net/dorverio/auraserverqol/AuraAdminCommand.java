/*
 * Handles /auraserverqol for holders of auraserverqol.admin. reload re-reads config.yml from disk
 * and passes the new settings to every component; version shows the running version and, when
 * the UpdateChecker found one, the newer release. Anything else lists the two subcommands, which
 * are also offered as tab completions for the first argument.
 */
package net.dorverio.auraserverqol;

import java.util.List;
import java.util.stream.Stream;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.jetbrains.annotations.NotNull;
import org.jspecify.annotations.NonNull;

public class AuraAdminCommand implements CommandExecutor, TabCompleter {

    private final AuraServerQoL plugin;

    public AuraAdminCommand(AuraServerQoL plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String @NonNull [] args) {
        if (!sender.hasPermission("auraserverqol.admin")) {
            sender.sendMessage(Component.text("You do not have permission to use this command.", NamedTextColor.RED));
            return true;
        }

        String sub = args.length > 0 ? args[0].toLowerCase() : "";
        if (sub.equals("reload")) {
            // reloadAllPluginSettings does not reload the file itself, so that comes first.
            plugin.reloadConfig();
            plugin.reloadAllPluginSettings();
            sender.sendMessage(Component.text("AuraServerQoL configuration reloaded.", NamedTextColor.GREEN));
        } else if (sub.equals("version")) {
            sender.sendMessage(Component.text("AuraServerQoL version ", NamedTextColor.GRAY)
                    .append(Component.text(plugin.getDescription().getVersion(), NamedTextColor.GREEN)));
            UpdateChecker updateChecker = plugin.getUpdateChecker();
            if (updateChecker.isUpdateAvailable()) {
                sender.sendMessage(Component.text("A newer release is available: ", NamedTextColor.GRAY)
                        .append(Component.text(updateChecker.getLatestVersion(), NamedTextColor.GREEN)));
            }
        } else {
            sender.sendMessage(Component.text("Usage: /" + label + " <reload|version>", NamedTextColor.YELLOW));
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String @NonNull [] args) {
        if (args.length != 1) return List.of();
        return Stream.of("reload", "version").filter(s -> s.startsWith(args[0].toLowerCase())).toList();
    }
}
