/* The stand-in server's console: a command sender with every permission, keeping what it is told. */
package standin;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;

public class ConsoleSender implements CommandSender {
    /**
     * Messages are only kept in this list, while Paper's console logs them.
     */
    public final List<Component> messages = new ArrayList<>();

    @Override
    public void sendMessage(String message) {
        messages.add(LegacyComponentSerializer.legacySection().deserialize(message));
    }

    @Override
    public void sendMessage(Component message) {
        messages.add(message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }
}
