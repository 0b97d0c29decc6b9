/*
 * Clears mobs out of configured spherical zones. A repeating task scans each enabled zone, skips
 * players and anything exempted by type, tamed or leashed state, custom name or persistent data,
 * and tags then kills or removes the rest. Zones come from shields.yml and the exemption settings
 * from the plugin's main config. loadShields fills both before the constructor starts the task. A
 * death listener uses the tag to wipe drops and experience, and addShield and removeShield rewrite
 * the whole file after each change.
 */
package net.dorverio.auraserverqol;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitTask;

public class ShieldManager implements Listener {
    private final AuraServerQoL plugin;
    private final File shieldsFile;
    private FileConfiguration shieldsConfig;

    /**
     * The id keeps its original case because saveShields uses it as the yml section name. The
     * radius serves both as the half-size of the search box and as the sphere limit in the scan.
     */
    public record ShieldZone(String id, boolean enabled, String worldName, double x, double y, double z, double radius, Set<EntityType> localWhitelist) {}
    /**
     * Keyed by lowercased id, so "Spawn" and "spawn" share one slot; the later entry read from the
     * file, or the later addShield call, wins.
     */
    private final Map<String, ShieldZone> activeShields = new HashMap<>();

    /**
     * Set to byte 1 on every entity the task kills; onEntityDeath only checks that the key is
     * present, not its value.
     */
    private final NamespacedKey shieldKilledKey;
    /**
     * Stays null until startShieldTask first runs.
     */
    private BukkitTask shieldTask;

    // Global Config Settings
    private boolean shieldSystemEnabled;
    private boolean ignoreTamed;
    private boolean ignoreLeashed;
    private boolean doParticles;
    private boolean doSounds;
    private boolean clearDropsAndXp;
    /**
     * Types exempt in every zone; config names that match no EntityType are dropped silently.
     */
    private final Set<EntityType> globalWhitelist = new HashSet<>();
    private boolean ignoreNamedEntities;
    /**
     * Trimmed, lowercased names, consulted only while ignoreNamedEntities is false.
     */
    private final Set<String> allowedNames = new HashSet<>();
    /**
     * Returns the live set, so a caller's changes affect scanning until the next loadShields
     * clears it.
     */
    public Set<EntityType> getGlobalWhitelist() { return globalWhitelist; }
    /**
     * A null expectedValue means the key only has to exist, with a value of any type.
     */
    private record PdcRule(NamespacedKey key, String expectedValue) {}
    private final List<PdcRule> pdcWhitelist = new ArrayList<>();

    public ShieldManager(AuraServerQoL plugin) {
        this.plugin = plugin;
        this.shieldsFile = new File(plugin.getDataFolder(), "shields.yml");
        this.shieldKilledKey = new NamespacedKey(plugin, "shield_killed");
        loadShields();
        startShieldTask();
    }

    /**
     * Can be called again to reload. Every collection is cleared before refilling so removed
     * entries don't linger. The running task reads these fields on each pass, so it picks up new
     * values without a restart.
     */
    public void loadShields() {
        if (!shieldsFile.exists()) plugin.saveResource("shields.yml", false);
        shieldsConfig = YamlConfiguration.loadConfiguration(shieldsFile);

        activeShields.clear();

        // Retrieve global configurations
        shieldSystemEnabled = plugin.getConfig().getBoolean("AuraMobShield.enabled", true);
        ignoreTamed = plugin.getConfig().getBoolean("AuraMobShield.ignore-tamed", true);
        ignoreLeashed = plugin.getConfig().getBoolean("AuraMobShield.ignore-leashed", true);
        doParticles = plugin.getConfig().getBoolean("AuraMobShield.effects.particles", true);
        doSounds = plugin.getConfig().getBoolean("AuraMobShield.effects.sounds", true);
        clearDropsAndXp = plugin.getConfig().getBoolean("AuraMobShield.effects.clear-drops-and-xp", true);
        ignoreNamedEntities = plugin.getConfig().getBoolean("AuraMobShield.ignore-named-entities", false);
        allowedNames.clear();
        for (String rawName : plugin.getConfig().getStringList("AuraMobShield.allowed-names")) {
            if (rawName != null && !rawName.isBlank()) {
                // Example: "  Bob " is stored as "bob", matching any custom name that reads Bob in
                // any case.
                allowedNames.add(rawName.trim().toLowerCase(Locale.ROOT));
            }
        }

        globalWhitelist.clear();
        List<String> rawGlobal = plugin.getConfig().getStringList("AuraMobShield.global-whitelist");
        for (String name : rawGlobal) {
            // Uppercasing lets config write "zombie" for ZOMBIE.
            try { globalWhitelist.add(EntityType.valueOf(name.toUpperCase())); }
            catch (IllegalArgumentException ignored) {}
        }
        pdcWhitelist.clear();
        for (String rawRule : plugin.getConfig().getStringList("AuraMobShield.pdc-whitelist")) {
            PdcRule rule = parsePdcRule(rawRule);
            if (rule != null) {
                pdcWhitelist.add(rule);
            }
        }

        // Each child section of "shields" becomes one zone; missing values default to world
        // "world", centre 0, 64, 0 and radius 60.
        ConfigurationSection section = shieldsConfig.getConfigurationSection("shields");
        if (section != null) {
            for (String key : section.getKeys(false)) {
                ConfigurationSection s = section.getConfigurationSection(key);
                if (s != null) {
                    boolean enabled = s.getBoolean("enabled", true);
                    String worldName = s.getString("world", "world");
                    double x = s.getDouble("x", 0);
                    double y = s.getDouble("y", 64);
                    double z = s.getDouble("z", 0);
                    double radius = s.getDouble("radius", 60.0);

                    Set<EntityType> localWhitelist = new HashSet<>();
                    List<String> rawList = s.getStringList("whitelist");
                    for (String name : rawList) {
                        try { localWhitelist.add(EntityType.valueOf(name.toUpperCase())); }
                        catch (IllegalArgumentException ignored) {}
                    }

                    activeShields.put(key.toLowerCase(), new ShieldZone(key, enabled, worldName, x, y, z, radius, localWhitelist));
                }
            }
        }
    }

    /**
     * Writes from memory: the old section is wiped first so deleted zones vanish from the file. An
     * IO failure is only logged, and the in-memory zones stay as they are.
     */
    public void saveShields() {
        shieldsConfig.set("shields", null); // Clear old section

        for (ShieldZone zone : activeShields.values()) {
            String path = "shields." + zone.id();
            shieldsConfig.set(path + ".enabled", zone.enabled());
            shieldsConfig.set(path + ".world", zone.worldName());
            shieldsConfig.set(path + ".x", zone.x());
            shieldsConfig.set(path + ".y", zone.y());
            shieldsConfig.set(path + ".z", zone.z());
            shieldsConfig.set(path + ".radius", zone.radius());

            // An empty whitelist is left out of the file; loadShields reads the missing list back
            // as empty.
            if (!zone.localWhitelist().isEmpty()) {
                // Sorting keeps the file output stable between saves.
                List<String> whitelistNames = zone.localWhitelist().stream().map(Enum::name).sorted().toList();
                shieldsConfig.set(path + ".whitelist", whitelistNames);
            }
        }

        try {
            shieldsConfig.save(shieldsFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save shields.yml: " + e.getMessage());
        }
    }

    /**
     * Each check applies only while its setting is on; any match exempts the entity.
     */
    private boolean isExemptByState(Entity entity) {
        if (ignoreTamed && entity instanceof Tameable tameable && tameable.isTamed()) {
            return true;
        }
        if (ignoreLeashed && entity instanceof LivingEntity living && living.isLeashed()) {
            return true;
        }
        return false;
    }

    /**
     * A name that serializes to blank counts as no name. With ignoreNamedEntities on, any visible
     * name exempts; otherwise the match against allowedNames ignores case, so "BOB" matches a
     * stored "bob".
     */
    private boolean isExemptByName(Entity entity) {
        Component customName = entity.customName();
        if (customName == null) {
            return false;
        }

        String plainName = PlainTextComponentSerializer.plainText().serialize(customName).trim();
        if (plainName.isEmpty()) {
            return false;
        }

        if (ignoreNamedEntities) {
            return true;
        }

        return allowedNames.contains(plainName.toLowerCase(Locale.ROOT));
    }

    /**
     * The text is split at the first '=' into key and value, and the key at the first ':' into
     * namespace and key. Example: "myplugin:boss=true" gives key myplugin:boss and value "true";
     * "myplugin:boss" gives a null value; "boss=1", or a character not allowed in keys, is logged
     * and returns null. The value keeps its case, but it is compared ignoring case.
     */
    private PdcRule parsePdcRule(String rawRule) {
        if (rawRule == null || rawRule.isBlank()) {
            return null;
        }

        String trimmed = rawRule.trim();
        String keyPart = trimmed;
        String expectedValue = null;
        int equalsIndex = trimmed.indexOf('=');
        if (equalsIndex >= 0) {
            keyPart = trimmed.substring(0, equalsIndex).trim();
            expectedValue = trimmed.substring(equalsIndex + 1).trim();
        }

        String[] parts = keyPart.split(":", 2);
        if (parts.length != 2 || parts[0].isBlank() || parts[1].isBlank()) {
            plugin.getLogger().warning("Invalid AuraMobShield PDC rule ignored: " + rawRule);
            return null;
        }

        try {
            NamespacedKey key = new NamespacedKey(parts[0].trim().toLowerCase(Locale.ROOT), parts[1].trim().toLowerCase(Locale.ROOT));
            return new PdcRule(key, expectedValue);
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid AuraMobShield PDC rule ignored: " + rawRule);
            return null;
        }
    }

    /**
     * Rules are tried in config order, and the first match exempts the entity.
     */
    private boolean isExemptByPdc(Entity entity) {
        if (pdcWhitelist.isEmpty()) {
            return false;
        }

        PersistentDataContainer pdc = entity.getPersistentDataContainer();
        for (PdcRule rule : pdcWhitelist) {
            if (rule.expectedValue() == null) {
                if (hasAnyPdcKey(pdc, rule.key())) {
                    return true;
                }
                continue;
            }

            String actualValue = readPdcValueAsString(pdc, rule.key());
            if (actualValue != null && actualValue.equalsIgnoreCase(rule.expectedValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the key set instead of calling has with a type, so a stored value of any type counts.
     */
    private boolean hasAnyPdcKey(PersistentDataContainer pdc, NamespacedKey targetKey) {
        for (NamespacedKey key : pdc.getKeys()) {
            if (key.equals(targetKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Types are tried in a fixed order and the first hit is converted to text; other types return
     * null, so value rules can never match them. Example: an INTEGER 5 gives "5", but a DOUBLE 5
     * gives "5.0", which a rule "=5" does not match.
     */
    private String readPdcValueAsString(PersistentDataContainer pdc, NamespacedKey key) {
        if (pdc.has(key, PersistentDataType.STRING)) {
            return pdc.get(key, PersistentDataType.STRING);
        }
        if (pdc.has(key, PersistentDataType.INTEGER)) {
            return String.valueOf(pdc.get(key, PersistentDataType.INTEGER));
        }
        if (pdc.has(key, PersistentDataType.LONG)) {
            return String.valueOf(pdc.get(key, PersistentDataType.LONG));
        }
        if (pdc.has(key, PersistentDataType.DOUBLE)) {
            return String.valueOf(pdc.get(key, PersistentDataType.DOUBLE));
        }
        if (pdc.has(key, PersistentDataType.FLOAT)) {
            return String.valueOf(pdc.get(key, PersistentDataType.FLOAT));
        }
        if (pdc.has(key, PersistentDataType.SHORT)) {
            return String.valueOf(pdc.get(key, PersistentDataType.SHORT));
        }
        if (pdc.has(key, PersistentDataType.BYTE)) {
            return String.valueOf(pdc.get(key, PersistentDataType.BYTE));
        }
        return null;
    }

    /**
     * Lists an entity's data as "namespace:key=value" text, sorted as strings; keys whose type
     * readPdcValueAsString can't read are listed without a value.
     */
    public List<String> getPdcEntries(Entity entity) {
        if (entity == null) return List.of();
        PersistentDataContainer pdc = entity.getPersistentDataContainer();
        if (pdc.getKeys().isEmpty()) return List.of();

        List<String> entries = new ArrayList<>();
        for (NamespacedKey key : pdc.getKeys()) {
            String formattedKey = key.toString();
            String val = readPdcValueAsString(pdc, key);
            if (val != null) {
                entries.add(formattedKey + "=" + val);
            } else {
                entries.add(formattedKey);
            }
        }
        entries.sort(String::compareTo);
        return entries;
    }

    /**
     * Any earlier task is cancelled first, so repeated calls never leave two scans running. The
     * timer starts at once and repeats every 20 ticks on the main server thread.
     */
    public void startShieldTask() {
        if (shieldTask != null) shieldTask.cancel();
        
        shieldTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // Checked on every pass, so turning the system off in config and reloading pauses
            // scanning without cancelling the task.
            if (!shieldSystemEnabled) return;

            for (ShieldZone zone : activeShields.values()) {
                if (!zone.enabled()) continue;
                World world = Bukkit.getWorld(zone.worldName());
                // Zones whose world is not loaded are skipped quietly and retried on the next
                // pass.
                if (world == null) continue;

                Location center = new Location(world, zone.x(), zone.y(), zone.z());
                double r = zone.radius();

                // The search is a box with half-size r, so its corners reach past the radius; the
                // distance check below trims it to a sphere. Example with r 10: an entity offset
                // by 8, 0, 8 is inside the box, but its squared distance of 128 is over 100, so it
                // is spared.
                for (Entity entity : world.getNearbyEntities(center, r, r, r)) {
                    // Players are never touched, whatever the whitelists say.
                    if (entity instanceof Player) continue;

                    // Exemption Checks
                    if (globalWhitelist.contains(entity.getType())) continue;
                    if (zone.localWhitelist().contains(entity.getType())) continue;
                    if (isExemptByState(entity)) continue;
                    if (isExemptByName(entity)) continue;
                    if (isExemptByPdc(entity)) continue;

                    if (entity.getLocation().distanceSquared(center) <= (r * r)) {
                        Location loc = entity.getLocation();
                        
                        if (doParticles) {
                            world.spawnParticle(Particle.SMOKE, loc.clone().add(0, 1, 0), 15, 0.4, 0.5, 0.4, 0.01);
                            world.spawnParticle(Particle.FLASH, loc.clone().add(0, 1, 0), 5, 0.2, 0.2, 0.2, Color.WHITE);
                        }
                        if (doSounds) {
                            world.playSound(loc, Sound.BLOCK_CONDUIT_DEACTIVATE, 0.5f, 1.4f);
                            world.playSound(loc, Sound.ENTITY_ITEM_BREAK, 0.5f, 0.6f);
                        }

                        // Tagged before dying because setHealth(0.0) fires the death event, and
                        // onEntityDeath must already see the tag.
                        entity.getPersistentDataContainer().set(shieldKilledKey, PersistentDataType.BYTE, (byte) 1);

                        if (entity instanceof LivingEntity living) {
                            living.setHealth(0.0);
                        } else {
                            entity.remove();
                        }
                    }
                }
            }
        }, 0L, 20L);
    }

    /**
     * Only empties drops and experience for tagged entities while clearDropsAndXp is on; other
     * deaths are left unchanged.
     */
    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        if (!clearDropsAndXp) return;
        LivingEntity entity = event.getEntity();
        if (entity.getPersistentDataContainer().has(shieldKilledKey, PersistentDataType.BYTE)) {
            event.getDrops().clear();
            event.setDroppedExp(0);
        }
    }

    // Shield management methods
    public Map<String, ShieldZone> getActiveShields() { return activeShields; }

    /**
     * Replaces any zone whose id matches ignoring case, then saves the whole file at once.
     */
    public void addShield(ShieldZone zone) {
        activeShields.put(zone.id().toLowerCase(), zone);
        saveShields();
    }

    /**
     * The id lookup ignores case; the file is saved only when a zone was actually removed.
     */
    public boolean removeShield(String id) {
        if (activeShields.remove(id.toLowerCase()) != null) {
            saveShields();
            return true;
        }
        return false;
    }

    /**
     * Stops scanning but leaves the zones loaded; startShieldTask can start it again.
     */
    public void stopTask() {
        if (shieldTask != null) shieldTask.cancel();
    }
}
