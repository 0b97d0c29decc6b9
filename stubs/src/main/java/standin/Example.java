/*
 * The short example run of the stand-in host: starts a server over a folder with a NORMAL world
 * "world" and a NETHER world "world_nether", loads and enables the plug-in jar given as the first
 * argument, joins one operator player, runs each line of standard input as that player's command
 * ("tick N" advances N ticks), prints what the player is sent, and at the end of input disables
 * the plug-in. A second argument names the folder (default: a new temporary one).
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class Example {
    private Example() {
    }

    public static void main(String[] args) throws Exception {
        File folder = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("standin").toFile();
        StandInServer server = new StandInServer(folder);
        World world = server.addWorld("world", World.Environment.NORMAL);
        server.addWorld("world_nether", World.Environment.NETHER);
        JavaPlugin plugin = server.loadPlugin(new File(args[0]));
        Player player = server.addPlayer("Player", new Location(world, 0.5, 64, 0.5), true);
        int messages = 0, actionBars = 0;
        String bars = "";
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.startsWith("tick")) server.tick(Integer.parseInt(line.substring(4).trim()));
            else if (!line.isEmpty()) server.dispatch(player, line);
            for (; messages < player.messages.size(); messages++) {
                System.out.println("[chat] " + StandInServer.plain(player.messages.get(messages)));
            }
            for (; actionBars < player.actionBars.size(); actionBars++) {
                System.out.println("[action bar] " + StandInServer.plain(player.actionBars.get(actionBars)));
            }
            StringBuilder now = new StringBuilder();
            for (BossBar bar : player.bossBars) now.append("[boss bar] ").append(StandInServer.plain(bar.name())).append('\n');
            if (!now.toString().equals(bars)) System.out.print(bars = now.toString());
        }
        server.disablePlugin(plugin);
    }
}
