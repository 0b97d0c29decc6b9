/*
 * The stand-in for the Paper server that loads the plug-in. Host controls: create it over a
 * folder, add worlds and players (a join fires PlayerJoinEvent), load a plug-in from its jar or
 * from the class path (reading plugin.yml, as Paper does), advance ticks (each runs the scheduler,
 * then moves every world's clock on by one), run a command line as a sender, fire an event, add a
 * recipe, and make Vault (with an Economy service), PlaceholderAPI and floodgate present.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.geysermc.floodgate.api.FloodgateApi;

public class StandInServer implements Server {
    private record PresentPlugin(String getName) implements Plugin {
        @Override
        public boolean isEnabled() {
            return true;
        }
    }

    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private final List<World> worlds = new ArrayList<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<Recipe> recipes = new ArrayList<>();
    private final Thread mainThread = Thread.currentThread();
    private int currentTick;

    /** Every line a plug-in logged, as "[Name] message"; each is printed too. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    public final ConsoleSender console = new ConsoleSender();
    private final Handler logHandler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            String line = "[" + record.getLoggerName() + "] " + record.getMessage();
            log.add(line);
            System.out.println(line);
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    public StandInServer(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
        PlaceholderAPI.clear();
        FloodgateApi.getInstance().bedrockPlayers.clear();
    }

    @Override
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public List<World> getWorlds() { return new ArrayList<>(worlds); }
    public Collection<Player> getOnlinePlayers() { return new ArrayList<>(players.values()); }
    public Player getPlayer(UUID id) { return players.get(id); }
    public int getCurrentTick() { return currentTick; }
    public boolean isPrimaryThread() { return Thread.currentThread() == mainThread; }
    public void addRecipe(Recipe recipe) { recipes.add(recipe); }

    public World getWorld(String name) {
        return worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null);
    }

    public List<Recipe> getRecipesFor(ItemStack result) {
        return recipes.stream().filter(r -> r.getResult().getType() == result.getType()).toList();
    }

    public World addWorld(String name, World.Environment environment) {
        World world = new World(name, environment);
        worlds.add(world);
        return world;
    }

    /**
     * A player joins at a place; an operator has every permission.
     */
    public Player addPlayer(String name, Location location, boolean op) {
        Player player = new Player(name, location.clone());
        player.setOp(op);
        location.getWorld().addEntity(player);
        players.put(player.getUniqueId(), player);
        callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void removePlayer(Player player) {
        callEvent(new PlayerQuitEvent(player));
        players.remove(player.getUniqueId());
        player.getWorld().removeEntity(player);
    }

    /**
     * Loads the plug-in whose plugin.yml and classes are in this jar, and enables it.
     */
    public JavaPlugin loadPlugin(File jar) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, getClass().getClassLoader());
        return loadPlugin(loader);
    }

    /**
     * Loads the plug-in whose plugin.yml is on the class path, and enables it.
     */
    public JavaPlugin loadPlugin() throws IOException, ReflectiveOperationException {
        return loadPlugin(getClass().getClassLoader());
    }

    private JavaPlugin loadPlugin(ClassLoader loader) throws IOException, ReflectiveOperationException {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IOException("No plugin.yml");
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getConstructor().newInstance();
        plugin.init(this, description, new File(folder, description.getName()), logHandler);
        commands.putAll(plugin.getCommands());
        pluginManager.addPlugin(plugin);
        plugin.setEnabled(true);
        return plugin;
    }

    /**
     * Disables the plug-in and drops its listeners; its tasks are its own to stop.
     */
    public void disablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(false);
        pluginManager.unregisterAll(plugin);
    }

    public void addVault(Economy economy) {
        pluginManager.addPlugin(new PresentPlugin("Vault"));
        servicesManager.register(Economy.class, economy);
    }

    public void addPlaceholderApi() {
        pluginManager.addPlugin(new PresentPlugin("PlaceholderAPI"));
    }

    /**
     * Makes floodgate present, with these players connected from Bedrock.
     */
    public void addFloodgate(Player... bedrockPlayers) {
        pluginManager.addPlugin(new PresentPlugin("floodgate"));
        for (Player p : bedrockPlayers) FloodgateApi.getInstance().bedrockPlayers.add(p.getUniqueId());
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.heartbeat(++currentTick);
            for (World world : worlds) world.tick();
        }
    }

    public <T extends Event> T callEvent(T event) {
        return pluginManager.callEvent(event);
    }

    /**
     * Runs a command line ("/name args..." or "name args..."); false when no such command exists
     * or it failed.
     */
    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * The completions for the last word of a command line.
     */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public static String plain(Component component) {
        return component == null ? null : PlainTextComponentSerializer.plainText().serialize(component);
    }
}
