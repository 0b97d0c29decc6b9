/*
 * Renders a per-player boss-bar HUD from configuration and refreshes it on a repeating Bukkit
 * task. startTask schedules a timer that visits each online player. If UserDataManager says their
 * HUD is off, the timer removes their bar; otherwise it calls updatePlayerHud. That method creates
 * a bar on first use, reapplies colour, overlay and progress, builds a MiniMessage string from the
 * layout template and shows the bar. Bars live in playerBossBars keyed by UUID, which the timer
 * and the removal methods share. reloadSettings and stopTask cancel the timer and hide every bar
 * before anything is scheduled again.
 */
package net.dorverio.auraserverqol;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class AuraHudManager {

    private final AuraServerQoL plugin;
    private final UserDataManager userDataManager;
    private final AfkManager afkManager;
    private Economy vaultEconomy;
    private BukkitTask hudTask;
    /**
     * Holds one bar per player UUID; removePlayerBar removes single entries and removeBarForAll
     * wipes the map.
     */
    private final Map<UUID, BossBar> playerBossBars = new ConcurrentHashMap<>();

    public AuraHudManager(AuraServerQoL plugin, UserDataManager userDataManager, AfkManager afkManager) {
        this.plugin = plugin;
        this.userDataManager = userDataManager;
        this.afkManager = afkManager;
        // The economy is resolved before the task is first scheduled, so the balance token can use
        // it from the first tick.
        setupEconomy();
        startTask();
    }

    /**
     * Leaves vaultEconomy unchanged when Vault or an Economy provider is absent; on first setup it
     * then stays null, and balances render as 0.
     */
    private void setupEconomy() {
        if (Bukkit.getPluginManager().getPlugin("Vault") != null) {
            RegisteredServiceProvider<Economy> rsp = Bukkit.getServicesManager().getRegistration(Economy.class);
            if (rsp != null) {
                this.vaultEconomy = rsp.getProvider();
                plugin.getLogger().info("[AuraHUD] Successfully hooked into Vault economy.");
            }
        }
    }

    /**
     * Stopping first hides all bars and clears the map, so the next tick rebuilds every bar with
     * the new settings; it also stops a second timer from running beside the first.
     */
    public void reloadSettings() {
        stopTask();
        setupEconomy();
        startTask();
    }

    /**
     * Reads the enabled flag on each call; when it is off this only removes bars and leaves
     * hudTask null, so no timer runs until the next reload. Every call schedules a new timer, so
     * callers stop any running one first, as reloadSettings does.
     */
    public void startTask() {
        FileConfiguration config = plugin.getConfig();
        boolean isEnabled = config.getBoolean("AuraHUD.enabled", true);
        if (!isEnabled) {
            removeBarForAll();
            return;
        }

        long interval = config.getLong("AuraHUD.update-interval-ticks", 5L);
        // A configured 0 or negative interval is raised to one tick, so the timer always has a
        // positive period.
        if (interval < 1L) {
            interval = 1L;
        }

        hudTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    // Players who switched the HUD off lose their bar on the next tick instead of
                    // keeping a stale one.
                    if (!userDataManager.isHudEnabled(player)) {
                        removePlayerBar(player);
                        continue;
                    }
                    updatePlayerHud(player);
                }
            }
        }.runTaskTimer(plugin, 0L, interval);
    }

    public void stopTask() {
        if (hudTask != null) {
            hudTask.cancel();
            hudTask = null;
        }
        // This runs even when no task was active, so bars are always hidden after a stop.
        removeBarForAll();
    }

    public void removePlayerBar(Player player) {
        // Removing from the map first makes a missing entry a no-op; a bar is hidden only if this
        // manager held one for the player.
        BossBar bar = playerBossBars.remove(player.getUniqueId());
        if (bar != null) {
            player.hideBossBar(bar);
        }
    }

    private void removeBarForAll() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            removePlayerBar(player);
        }
        // Clearing after the loop also drops bars of players who are no longer online, which the
        // loop cannot reach.
        playerBossBars.clear();
    }

    public void updatePlayerHud(Player player) {
        FileConfiguration config = plugin.getConfig();
        UUID uuid = player.getUniqueId();

        // The bar is created once per player, but its settings are reapplied every tick, so
        // changes to colour, style or progress reach existing bars.
        BossBar bossBar = playerBossBars.computeIfAbsent(uuid, k -> createBossBar(config));
        applyBossBarSettings(bossBar, config);

        String renderedText = buildLayoutString(player, config);
        Component nameComponent = MiniMessage.miniMessage().deserialize(renderedText);
        bossBar.name(nameComponent);

        // The same bar object is shown on every tick, so the player keeps one bar rather than
        // gaining new ones.
        player.showBossBar(bossBar);
    }

    private BossBar createBossBar(FileConfiguration config) {
        String colorStr = config.getString("AuraHUD.bossbar.color", "BLUE");
        String overlayStr = config.getString("AuraHUD.bossbar.style", "PROGRESS");
        // Progress is clamped to 0..1; for example, a configured 1.5 becomes 1.0 and -0.2 becomes
        // 0.0.
        double value = config.getDouble("AuraHUD.bossbar.value", 1.0D);

        BossBar.Color color = parseBossBarColor(colorStr);
        BossBar.Overlay overlay = parseBossBarOverlay(overlayStr);
        float progress = (float) value;
        if (progress < 0.0F) progress = 0.0F;
        if (progress > 1.0F) progress = 1.0F;

        return BossBar.bossBar(Component.empty(), progress, color, overlay);
    }

    private void applyBossBarSettings(BossBar bar, FileConfiguration config) {
        // Any exception while applying settings is swallowed, so a bad value never stops this
        // player's HUD update.
        try {
            bar.color(parseBossBarColor(config.getString("AuraHUD.bossbar.color", "BLUE")));
            bar.overlay(parseBossBarOverlay(config.getString("AuraHUD.bossbar.style", "PROGRESS")));

            double value = config.getDouble("AuraHUD.bossbar.value", 1.0D);
            float progress = (float) value;
            if (progress < 0.0F) progress = 0.0F;
            if (progress > 1.0F) progress = 1.0F;

            bar.progress(progress);
        } catch (Exception ignored) {}
    }

    /**
     * The match ignores case, so "red" gives RED; an unknown name, or null, throws inside the try
     * and falls back to BLUE.
     */
    private BossBar.Color parseBossBarColor(String color) {
        try {
            return BossBar.Color.valueOf(color.toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            return BossBar.Color.BLUE;
        }
    }

    /**
     * The match ignores case, so "notched_10" gives NOTCHED_10; an unknown name or null falls back
     * to PROGRESS.
     */
    private BossBar.Overlay parseBossBarOverlay(String overlay) {
        try {
            return BossBar.Overlay.valueOf(overlay.toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            return BossBar.Overlay.PROGRESS;
        }
    }

    private String buildLayoutString(Player player, FileConfiguration config) {
        // Each {token} is replaced literally by a colour tag followed by its value. Tokens left
        // out of the layout are simply not shown, and other brace text stays as written.
        String layout = config.getString("AuraHUD.layout", "{brand} {separator} {currency}{balance} {separator} {coords} {direction} {separator} {time} {separator} {biome} {afk}");

        String brandText = config.getString("AuraHUD.style.brand-text", "AURA");
        String currencySymbol = config.getString("AuraHUD.style.currency-symbol", "$");
        String separator = config.getString("AuraHUD.style.separator", "|");

        double bal = 0.0D;
        if (vaultEconomy != null) {
            bal = vaultEconomy.getBalance(player);
        }
        String balanceStr = formatBalance(bal, config);

        String cBrand = convertColorTag(config.getString("AuraHUD.colors.brand", "gold"));
        String cSeparator = convertColorTag(config.getString("AuraHUD.colors.separator", "dark_gray"));
        String cCurrency = convertColorTag(config.getString("AuraHUD.colors.currency-symbol", "gold"));
        String cBalance = convertColorTag(config.getString("AuraHUD.colors.balance", "green"));
        String cCoords = convertColorTag(config.getString("AuraHUD.colors.coords", "white"));
        String cDirection = convertColorTag(config.getString("AuraHUD.colors.direction", "gold"));
        String cDirectionParentheses = convertColorTag(config.getString("AuraHUD.colors.direction-parentheses", "white"));
        String cTime = convertColorTag(config.getString("AuraHUD.colors.time", "yellow"));
        String cBiome = convertColorTag(config.getString("AuraHUD.colors.biome", "green"));
        String cAfk = convertColorTag(config.getString("AuraHUD.colors.afk", "yellow"));

        Location loc = player.getLocation();
        String coordsStr = loc.getBlockX() + "/" + loc.getBlockY() + "/" + loc.getBlockZ();
        String rawDirection = getCompassDirection(loc.getYaw());
        // Builds text such as "(S)", with the parentheses and the letter each in its own
        // configurable colour.
        String directionStr = cDirectionParentheses + "(" + cDirection + rawDirection + cDirectionParentheses + ")";

        String timeStr = getFormattedTime(player, config);
        String biomeStr = formatBiomeName(loc.getBlock().getBiome());
        
        boolean isSleeping = player.isSleeping();
        // The sleeping state is passed along so AfkManager can take it into account.
        boolean isAfk = afkManager != null && afkManager.isAfk(player, isSleeping);
        String afkStr = isAfk ? "[AFK]" : "";

        layout = layout.replace("{brand}", cBrand + brandText);
        layout = layout.replace("{separator}", cSeparator + separator);
        layout = layout.replace("{currency}", cCurrency + currencySymbol);
        layout = layout.replace("{balance}", cBalance + balanceStr);
        layout = layout.replace("{coords}", cCoords + coordsStr);
        layout = layout.replace("{direction}", cDirection + directionStr);
        layout = layout.replace("{time}", cTime + timeStr);
        layout = layout.replace("{biome}", cBiome + biomeStr);
        // {afk} becomes an empty string when the player is not AFK, leaving only whatever
        // surrounds the token.
        layout = layout.replace("{afk}", isAfk ? (cAfk + afkStr) : "");

        // PlaceholderAPI runs last, so its placeholders can appear in the layout or in any
        // configured text, and its output is parsed by MiniMessage with the rest.
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            layout = PlaceholderAPI.setPlaceholders(player, layout);
        }
        
        return layout;
    }

    /**
     * Turns a config colour into a MiniMessage tag: "#FF5500" gives "<#FF5500>", "&a" or "§a"
     * gives "<green>", and "gold" gives "<gold>". Null or empty input gives no tag, and so does a
     * two-character code outside the table, such as "&k".
     */
    private String convertColorTag(String tag) {
        if (tag == null || tag.isEmpty()) {
            return "";
        }
        String clean = tag.trim();
        if (clean.startsWith("#")) {
            return "<" + clean + ">";
        }
        if ((clean.startsWith("&") || clean.startsWith("§")) && clean.length() == 2) {
            switch (Character.toLowerCase(clean.charAt(1))) {
                case '0': return "<black>";
                case '1': return "<dark_blue>";
                case '2': return "<dark_green>";
                case '3': return "<dark_aqua>";
                case '4': return "<dark_red>";
                case '5': return "<dark_purple>";
                case '6': return "<gold>";
                case '7': return "<gray>";
                case '8': return "<dark_gray>";
                case '9': return "<blue>";
                case 'a': return "<green>";
                case 'b': return "<aqua>";
                case 'c': return "<red>";
                case 'd': return "<light_purple>";
                case 'e': return "<yellow>";
                case 'f': return "<white>";
                case 'l': return "<bold>";
                case 'm': return "<strikethrough>";
                case 'n': return "<underlined>";
                case 'o': return "<italic>";
                case 'r': return "<reset>";
                default: return "";
            }
        }
        // Any other value is wrapped as it stands, so any MiniMessage tag name works.
        return "<" + clean + ">";
    }

    /**
     * Locale.ROOT fixes comma grouping and a dot decimal whatever the server locale is. With
     * decimals off, 1234.0 gives "1,234" and 1234.5 gives "1,234.50"; with decimals on, both show
     * two places.
     */
    private String formatBalance(double balance, FileConfiguration config) {
        boolean useCommas = config.getBoolean("AuraHUD.style.economy-use-commas", true);
        boolean useDecimals = config.getBoolean("AuraHUD.style.economy-decimals", false);
        
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.ROOT);
        nf.setGroupingUsed(useCommas);

        if (useDecimals) {
            nf.setMinimumFractionDigits(2);
            nf.setMaximumFractionDigits(2);
        } else {
            // The long-cast comparison holds only for whole numbers within long range.
            if (balance == (long) balance) {
                return nf.format((long) balance);
            } else {
                nf.setMinimumFractionDigits(2);
                nf.setMaximumFractionDigits(2);
            }
        }
        return nf.format(balance);
    }

    private String getCompassDirection(float yaw) {
        // Brings yaw into [0,360); for example, -90 becomes 270, which gives "E". Yaw 0 faces
        // south, so each 45° sector is centred on its direction, starting at S and running through
        // W and N.
        yaw = (yaw % 360.0F + 360.0F) % 360.0F;
        if (yaw >= 337.5D || yaw < 22.5D) {
            return "S";
        }
        if (yaw >= 22.5D && yaw < 67.5D) {
            return "SW";
        }
        if (yaw >= 67.5D && yaw < 112.5D) {
            return "W";
        }
        if (yaw >= 112.5D && yaw < 157.5D) {
            return "NW";
        }
        if (yaw >= 157.5D && yaw < 202.5D) {
            return "N";
        }
        if (yaw >= 202.5D && yaw < 247.5D) {
            return "NE";
        }
        if (yaw >= 247.5D && yaw < 292.5D) {
            return "E";
        }
        if (yaw >= 292.5D && yaw < 337.5D) {
            return "SE";
        }
        // Reached only when no comparison above holds, as with a NaN yaw.
        return "S";
    }

    /**
     * Every player sees the clock of the configured world. If that world is missing, the first
     * loaded world is used, or the player's own world when the list is empty.
     */
    private String getFormattedTime(Player player, FileConfiguration config) {
        String worldName = config.getString("AuraHUD.style.time-world", "world");
        World targetWorld = Bukkit.getWorld(worldName);
        if (targetWorld == null) {
            targetWorld = !Bukkit.getWorlds().isEmpty() ? Bukkit.getWorlds().getFirst() : player.getWorld();
        }

        long time = targetWorld.getTime();
        // Tick 0 maps to 06:00, with 1000 ticks per hour. For example, 13500 gives (13+6)%24 = 19
        // and 500*60/1000 = 30, so "19:30", or "7:30 PM" in 12h mode; 18000 gives hour 0, shown as
        // "12:00 AM".
        long hours = (time / 1000L + 6L) % 24L;
        long minutes = (time % 1000L) * 60L / 1000L;
        // Any value other than "12h" (case ignored) gives 24-hour output.
        String format = config.getString("AuraHUD.style.time-format", "24h");

        if (format.equalsIgnoreCase("12h")) {
            String period = hours >= 12L ? "PM" : "AM";
            long displayHours = hours % 12L;
            if (displayHours == 0L) {
                displayHours = 12L;
            }
            return String.format(Locale.ROOT, "%d:%02d %s", displayHours, minutes, period);
        }
        return String.format(Locale.ROOT, "%02d:%02d", hours, minutes);
    }

    /**
     * Title-cases the path of the biome key, so "dark_forest" becomes "Dark Forest"; empty
     * segments left by doubled underscores are skipped.
     */
    private String formatBiomeName(Biome biome) {
        String key = biome.getKey().getKey();
        String[] parts = key.split("_");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!part.isEmpty()) {
                sb.append(Character.toUpperCase(part.charAt(0)))
                  .append(part.substring(1))
                  .append(" ");
            }
        }
        return sb.toString().trim();
    }
}
