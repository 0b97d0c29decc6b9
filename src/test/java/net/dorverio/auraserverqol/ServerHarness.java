package net.dorverio.auraserverqol;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the stand-in server over a fresh folder with the worlds "world" and "world_nether", and
 * enables the plug-in from its plugin.yml as the server does. The update check is aimed at a
 * closed port on this machine unless a test says otherwise.
 */
abstract class ServerHarness {
    @TempDir
    File folder;
    StandInServer server;
    World world;
    World nether;
    JavaPlugin plugin;

    @BeforeEach
    void startServer() throws IOException {
        server = new StandInServer(folder);
        world = server.addWorld("world", World.Environment.NORMAL);
        nether = server.addWorld("world_nether", World.Environment.NETHER);
        configure("AuraUpdateChecker.url", "http://127.0.0.1:9/latest");
    }

    @AfterEach
    void stopServer() {
        if (plugin != null && plugin.isEnabled()) server.disablePlugin(plugin);
    }

    JavaPlugin enable() throws Exception {
        return plugin = server.loadPlugin();
    }

    File dataFile(String name) {
        return new File(folder, "AuraServerQoL/" + name);
    }

    /**
     * Sets a value in the data folder's config.yml on disk, as a server owner edits it.
     */
    void configure(String path, Object value) throws IOException {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(dataFile("config.yml"));
        config.set(path, value);
        config.save(dataFile("config.yml"));
    }

    /**
     * Edits config.yml on disk, then reloads it with /auraserverqol reload from the console.
     */
    void reloadWith(String path, Object value) throws IOException {
        configure(path, value);
        server.dispatch(server.console, "/auraserverqol reload");
    }

    Player join(String name, double x, double y, double z) {
        return server.addPlayer(name, new Location(world, x, y, z), false);
    }

    Player joinOp(String name, double x, double y, double z) {
        return server.addPlayer(name, new Location(world, x, y, z), true);
    }

    static String plain(Component component) {
        return StandInServer.plain(component);
    }

    static String last(List<Component> sent) {
        return sent.isEmpty() ? null : plain(sent.getLast());
    }
}
