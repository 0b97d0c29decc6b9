/*
 * Plugin entry point that builds and wires every feature on enable, stops scheduled work on
 * disable and passes a settings reload to each component. onEnable first writes the default config
 * and merges in missing keys. It then creates one UserDataManager, shared by the light task, the
 * tool-break and sort listeners and several commands. AfkManager is built before AuraHudManager,
 * TimeAndSleepListener and the placeholder expansion, which all take it. Commands are bound only
 * when getCommand finds them declared, since it returns null otherwise.
 */
package net.dorverio.auraserverqol;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class AuraServerQoL extends JavaPlugin {

    private LightTask lightTask;
    private BoatJumpListener boatJumpListener;
    private ShieldManager shieldManager;
    private CropHarvestListener cropHarvestListener;
    private AutoHarvestListener autoHarvestListener;
    private ItemDisposalListener itemDisposalListener;
    private ToolBreakListener toolBreakListener;
    private SalvageListener salvageListener;
    private InventorySortListener inventorySortListener;
    private UpdateChecker updateChecker;
    private FallDistanceListener fallDistanceListener;
    private AfkManager afkManager;
    private TimeAndSleepListener timeAndSleepListener;
    private AuraHudManager auraHudManager;

    @Override
    public void onEnable() {
        // saveDefaultConfig writes config.yml only if none exists; copyDefaults followed by
        // saveConfig then adds keys that an existing file lacks while keeping the user's values.
        saveDefaultConfig();
        getConfig().options().copyDefaults(true);
        saveConfig();

        UserDataManager userDataManager = new UserDataManager(this);
        LightManager lightManager = new LightManager();

        lightTask = new LightTask(this, userDataManager, lightManager);
        // Runs every 5 ticks from the first tick; it is also registered as a listener, so the same
        // object handles events.
        lightTask.runTaskTimer(this, 0L, 5L);
        getServer().getPluginManager().registerEvents(lightTask, this);
        
        this.boatJumpListener = new BoatJumpListener(this);
        getServer().getPluginManager().registerEvents(boatJumpListener, this);
        this.fallDistanceListener = new FallDistanceListener(this);
        getServer().getPluginManager().registerEvents(fallDistanceListener, this);
        this.toolBreakListener = new ToolBreakListener(this, userDataManager);
        getServer().getPluginManager().registerEvents(toolBreakListener, this);

        itemDisposalListener = new ItemDisposalListener(this);
        getServer().getPluginManager().registerEvents(itemDisposalListener, this);

        autoHarvestListener = new AutoHarvestListener(this);
        getServer().getPluginManager().registerEvents(autoHarvestListener, this);

        cropHarvestListener = new CropHarvestListener(this);
        getServer().getPluginManager().registerEvents(cropHarvestListener, this);
        
        shieldManager = new ShieldManager(this);
        getServer().getPluginManager().registerEvents(shieldManager, this);

        afkManager = new AfkManager(this);
        getServer().getPluginManager().registerEvents(afkManager, this);

        // Not registered as a listener; its constructor already resolves the economy and starts
        // its own HUD timer.
        auraHudManager = new AuraHudManager(this, userDataManager, afkManager);

        timeAndSleepListener = new TimeAndSleepListener(this, afkManager);
        getServer().getPluginManager().registerEvents(timeAndSleepListener, this);

        updateChecker = new UpdateChecker(this, "auraserverqol");
        getServer().getPluginManager().registerEvents(updateChecker, this);

        salvageListener = new SalvageListener(this);
        getServer().getPluginManager().registerEvents(salvageListener, this);

        inventorySortListener = new InventorySortListener(this, userDataManager);
        getServer().getPluginManager().registerEvents(inventorySortListener, this);
        // Built inline and kept in no field, so neither reloadAllPluginSettings nor onDisable
        // reaches it.
        getServer().getPluginManager().registerEvents(new AuraSortProtection(this), this);

        PluginCommand cmd = getCommand("auralights");
        // A command missing from the descriptor is skipped silently instead of failing the enable.
        if (cmd != null) cmd.setExecutor(new AuraLightsCommand(userDataManager));

        PluginCommand toolCmd = getCommand("auratoolbreak");
        if (toolCmd != null) toolCmd.setExecutor(new AuraToolCommand(userDataManager));

        PluginCommand adminCmd = getCommand("auraserverqol");
        if (adminCmd != null) {
            // A single instance handles both execution and tab completion.
            AuraAdminCommand auraAdminCommand = new AuraAdminCommand(this);
            adminCmd.setExecutor(auraAdminCommand);
            adminCmd.setTabCompleter(auraAdminCommand);
        }

        PluginCommand shieldCmd = getCommand("aurashield");
        if (shieldCmd != null) {
            AuraShieldCommand auraShieldCommand = new AuraShieldCommand(shieldManager);
            shieldCmd.setExecutor(auraShieldCommand);
            shieldCmd.setTabCompleter(auraShieldCommand);
        }

        PluginCommand sortCmd = getCommand("aurasort");
        if (sortCmd != null) sortCmd.setExecutor(new AuraSortCommand(userDataManager));

        PluginCommand bookCmd = getCommand("aurabook");
        if (bookCmd != null) bookCmd.setExecutor(new AuraBookCommand());

        PluginCommand disposalCmd = getCommand("auradisposal");
        if (disposalCmd != null) disposalCmd.setExecutor(new AuraDisposalCommand(itemDisposalListener));
        
        PluginCommand afkCmd = getCommand("auraafk");
        if (afkCmd != null) afkCmd.setExecutor(new AuraAfkCommand(this, afkManager));
        
        PluginCommand hudCmd = getCommand("aurahud");
        if (hudCmd != null) {
            hudCmd.setExecutor(new AuraHudCommand(this, userDataManager, auraHudManager));
        }

        // Checks only that the plugin is present. The expansion's register method is called
        // reflectively, and any failure, including a missing method, is logged while enabling
        // continues.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            try {
                AuraPlaceholderExpansion expansion = new AuraPlaceholderExpansion(this, afkManager);
                expansion.getClass().getMethod("register").invoke(expansion);
                getLogger().info("Successfully registered AuraServerQoL placeholders with PlaceholderAPI.");
            } catch (Exception e) {
                getLogger().info("PlaceholderAPI found, but expansion registration was skipped or failed: " + e.getMessage());
            }
        }

        getLogger().info("AuraServerQoL has been enabled successfully!");
    }

    @Override
    public void onDisable() {
        // The null checks let shutdown go on even when some components were never created; only
        // components that own scheduled tasks are stopped here.
        if (lightTask != null) lightTask.cancel();
        if (boatJumpListener != null) boatJumpListener.cancelTask();
        if (shieldManager != null) shieldManager.stopTask();
        if (timeAndSleepListener != null) timeAndSleepListener.cancelTask();
        if (auraHudManager != null) auraHudManager.stopTask();
        
        getLogger().info("AuraServerQoL has been disabled.");
    }

    /**
     * Does not call reloadConfig itself; each component reloads from whatever configuration is
     * loaded at the time.
     */
    public void reloadAllPluginSettings() {
        if (lightTask != null) lightTask.reloadSettings();
        if (boatJumpListener != null) boatJumpListener.reloadTask();
        if (fallDistanceListener != null) fallDistanceListener.reloadSettings();
        if (cropHarvestListener != null) cropHarvestListener.reloadSettings();
        if (autoHarvestListener != null) autoHarvestListener.reloadSettings();
        if (itemDisposalListener != null) itemDisposalListener.reloadSettings();
        if (toolBreakListener != null) toolBreakListener.reloadSettings();
        if (salvageListener != null) salvageListener.reloadSettings();
        if (inventorySortListener != null) inventorySortListener.reloadSettings();
        if (afkManager != null) afkManager.reloadSettings();
        if (timeAndSleepListener != null) timeAndSleepListener.reloadSettings();
        if (auraHudManager != null) auraHudManager.reloadSettings();
        
        // Shields are reloaded before their task is started again.
        if (shieldManager != null) {
            shieldManager.loadShields();
            shieldManager.startShieldTask();
        }
    }

    /**
     * Returns the UpdateChecker created in onEnable, or null if the plugin has not been enabled.
     */
    public UpdateChecker getUpdateChecker() {
        return updateChecker;
    }
}
