/* Stand-in for Paper's TabCompleter: offers completions for a command's last argument. */
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
