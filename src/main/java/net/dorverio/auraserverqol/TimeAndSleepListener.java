/*
 * Runs the overworld clock at configurable day and night speeds and replaces vanilla night
 * skipping with a vote-and-fade sequence, plus custom bed handling. One timer task, started by the
 * constructor and fired every tick, shares state with the event handlers: bed handlers add players
 * to sleepingPlayers, the task counts active sleepers against a threshold and, once enough sleep,
 * drives fadeTimer through a fast-forward, a reset to morning and a cleanup. reloadSettings
 * re-reads the config without restarting the task, and cancelTask stops it. Straw beds are only
 * intercepted outside the overworld, where they can be made to explode.
 */
package net.dorverio.auraserverqol;

import io.papermc.paper.event.player.PlayerDeepSleepEvent;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.type.Bed;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBedLeaveEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

public class TimeAndSleepListener implements Listener {

    private final AuraServerQoL plugin;
    private final AfkManager afkManager;
    private BukkitTask timeTask;

    private boolean enabled;
    private boolean shareBeds;
    private boolean ignoreMobProximity;
    private double dayCycleMinutes;
    private double nightCycleMinutes;
    private int normalThresholdMaxPlayers;
    private double thresholdNormal;
    private double thresholdMulti;
    private boolean applyRestToAll;

    /**
     * When true, using or entering a STRAW_BED outside the overworld cancels the action and blows
     * the bed up.
     */
    private boolean strawBedsExplode; // Feature flag
    private String dayMsg;
    private String nightMsg;
    private String sleepMsg;

    /**
     * Players this listener believes are in bed; filled by the bed handlers and trimmed every tick
     * by the timer task.
     */
    private final Set<UUID> sleepingPlayers = new HashSet<>();
    /**
     * Snapshot of the sleepers taken when a fade starts.
     */
    private final Set<UUID> transitionPlayers = new HashSet<>();

    /**
     * Last seen night state, so day and night broadcasts fire once per change rather than every
     * tick.
     */
    private boolean wasNight = false;
    /**
     * Zero means no fade is running; otherwise it counts ticks from 1 up to 80, and while it is
     * non-zero the normal time logic is skipped.
     */
    private int fadeTimer = 0;
    /**
     * Remembers that the sleep action bar was shown, so it is cleared once when the count drops to
     * zero.
     */
    private boolean wasSleepingLastTick = false;
    /**
     * Fractional extra ticks not yet applied to the world clock, carried between task runs.
     */
    private double timeAccumulator = 0.0;

    public TimeAndSleepListener(AuraServerQoL plugin, AfkManager afkManager) {
        this.plugin = plugin;
        this.afkManager = afkManager;
        reloadSettings();
        startTimeTask();
    }

    public void reloadSettings() {
        FileConfiguration config = plugin.getConfig();
        this.enabled = config.getBoolean("AuraTimeAndSleep.enabled", true);
        this.shareBeds = config.getBoolean("AuraTimeAndSleep.share-beds", true);
        this.ignoreMobProximity = config.getBoolean("AuraTimeAndSleep.ignore-mob-proximity", true);
        this.dayCycleMinutes = config.getDouble("AuraTimeAndSleep.day-cycle-time", 10.0);
        this.nightCycleMinutes = config.getDouble("AuraTimeAndSleep.night-cycle-time", 10.0);
        this.normalThresholdMaxPlayers = config.getInt("AuraTimeAndSleep.sleep-threshold-normal-max-players", 2);
        this.thresholdNormal = config.getDouble("AuraTimeAndSleep.sleep-threshold-normal", 1.0);
        this.thresholdMulti = config.getDouble("AuraTimeAndSleep.sleep-threshold-multi", 0.5);
        this.applyRestToAll = config.getBoolean("AuraTimeAndSleep.apply-rest-to-all", false);
        
        this.strawBedsExplode = config.getBoolean("AuraTimeAndSleep.straw-beds-explode", false);

        this.dayMsg = config.getString("AuraTimeAndSleep.messages.day-broadcast", "&6[AuraTime] &eThe sun is rising. Good morning!");
        this.nightMsg = config.getString("AuraTimeAndSleep.messages.night-broadcast", "&6[AuraTime] &dThe sun is setting. Night has fallen!");
        this.sleepMsg = config.getString("AuraTimeAndSleep.messages.sleep-broadcast", "&6[AuraSleep] &eThe night passes peacefully. Rise and shine!");

        // Resetting the carried fraction means a changed cycle length starts without a leftover
        // jump.
        this.timeAccumulator = 0.0;
        transitionPlayers.clear();
    }

    public void cancelTask() {
        if (timeTask != null) {
            timeTask.cancel();
            timeTask = null;
        }
        transitionPlayers.clear();
    }

    private boolean isOverworld(World world) {
        return world != null && world.getEnvironment() == World.Environment.NORMAL;
    }

    private void startTimeTask() {
        if (timeTask != null) timeTask.cancel();

        // Delay 0 and period 1, so this body runs every server tick.
        timeTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (!enabled) return;

            World overworld = Bukkit.getWorlds().stream()
                    .filter(w -> w.getEnvironment() == World.Environment.NORMAL)
                    .findFirst().orElse(null);
            // Without an overworld there is no clock to drive, so the whole tick is skipped.
            if (overworld == null) return;

            // --- THE SMOOTH FADE TO BLACK OVERRIDE ---
            if (fadeTimer > 0) {
                fadeTimer++;

                // Ticks 2 to 39 each add 60 to the time, 38 × 60 = 2280 ticks, so the sky visibly
                // races on while sleepers are blinded.
                if (fadeTimer < 40) {
                    overworld.setTime(overworld.getTime() + 60L);
                } else if (fadeTimer == 40) {
                    overworld.setStorm(false);
                    overworld.setThundering(false);
                    // At tick 40 the weather is cleared and the clock is set to 0, the start of
                    // the day.
                    overworld.setTime(0);

                    // Clear the accumulator so dynamic time starts fresh during the wake-up sequence
                    timeAccumulator = 0.0;

                    // Either every online player or only the tracked sleepers get their rest
                    // statistic reset, which must happen before sleepingPlayers is cleared at tick
                    // 80.
                    if (applyRestToAll) {
                        for (Player p : Bukkit.getOnlinePlayers()) p.setStatistic(Statistic.TIME_SINCE_REST, 0);
                    } else {
                        for (UUID uuid : sleepingPlayers) {
                            Player p = Bukkit.getPlayer(uuid);
                            if (p != null) p.setStatistic(Statistic.TIME_SINCE_REST, 0);
                        }
                    }
                    broadcastMessage(sleepMsg);
                }

                // Tick 80 ends the fade, roughly four seconds after it began, and clears the
                // tracking so a new vote starts from nothing.
                if (fadeTimer >= 80) {
                    fadeTimer = 0;
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        p.sendActionBar(Component.empty());
                    }
                    transitionPlayers.clear();
                    sleepingPlayers.clear();
                    wasSleepingLastTick = false;
                }
                // Returning here keeps the rate adjustment and threshold check from running while
                // the fade owns the clock.
                return;
            }

            // --- DYNAMIC CUSTOM TIME RATE & SEAMLESS TRANSITION ---
            long rawTime = overworld.getTime();
            // Times from 13000 up to 24000 count as night; everything else is day.
            boolean isNight = rawTime >= 13000 && rawTime < 24000;

            // Announce day/night changes once per transition
            if (isNight && !wasNight) {
                wasNight = true;
                broadcastMessage(nightMsg);
            } else if (!isNight && wasNight) {
                wasNight = false;
                broadcastMessage(dayMsg);
            }

            // Determine the target duration for the current cycle and calculate extra advancement needed
            double targetMinutes = isNight ? nightCycleMinutes : dayCycleMinutes;
            // A cycle setting of 10 minutes gives 1.0, the vanilla rate; 5 minutes gives 2.0 ticks
            // per tick, so extraTicksNeeded is 1.0. The 0.1 floor turns a zero or negative setting
            // into at most 100 ticks per tick.
            double desiredTicksPerGameTick = 10.0 / Math.max(0.1, targetMinutes);
            double extraTicksNeeded = desiredTicksPerGameTick - 1.0; // 1.0 is vanilla's base advance

            // Slower-than-vanilla settings make the extra negative: 20 minutes gives 0.5 − 1.0 =
            // −0.5, so the accumulator reaches −1.0 every second tick and the clock is set back by
            // 1, halving its speed.
            timeAccumulator += extraTicksNeeded;
            long wholeAdjustment = (long) timeAccumulator;

            if (wholeAdjustment != 0L) {
                // The full time moves by the adjustment, since setTime only moves the clock forward
                // and would add a day for each step back. It is clamped at 0 so a negative
                // adjustment cannot push it below zero.
                long nextTime = Math.max(0L, overworld.getFullTime() + wholeAdjustment);
                overworld.setFullTime(nextTime);
                timeAccumulator -= wholeAdjustment; // Keep the leftover fractional amount
            }

            // Clean up disconnected or un-slept players
            sleepingPlayers.removeIf(uuid -> {
                Player p = Bukkit.getPlayer(uuid);
                if (p == null || !p.isOnline()) return true;
                return !p.isSleeping();
            });

            int totalActive = 0;
            int sleepingCount = 0;

            // Only non-spectators in an overworld are counted, and players the AFK manager reports
            // as AFK are left out of both totals, so they neither block nor help the vote.
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (player.getGameMode() == GameMode.SPECTATOR) continue;
                if (!isOverworld(player.getWorld())) continue;

                boolean isAfk = afkManager.isAfk(player, sleepingPlayers.contains(player.getUniqueId()));
                if (!isAfk) {
                    totalActive++;
                    if (sleepingPlayers.contains(player.getUniqueId())) {
                        sleepingCount++;
                    }
                }
            }

            if (totalActive > 0 && sleepingCount > 0) {
                // Small groups use the normal threshold and larger ones the multi threshold. With
                // the defaults, 2 active players need ceil(2 × 1.0) = 2 sleepers, while 3 active
                // players need ceil(3 × 0.5) = 2, shown as 50% needed.
                double activeThreshold = (totalActive <= normalThresholdMaxPlayers) ? thresholdNormal : thresholdMulti;
                int required = (int) Math.ceil(totalActive * activeThreshold);
                int percentNeeded = (int) Math.round(activeThreshold * 100);

                // Optimize ActionBar: Pre-compute messages outside the loop
                Component actionBarText = LegacyComponentSerializer.legacyAmpersand().deserialize(
                        "&6" + sleepingCount + "&7/&e" + totalActive + " &7players sleeping (" + percentNeeded + "% needed)"
                );

                // The progress bar goes to everyone in an overworld, not only to sleepers.
                for (Player player : Bukkit.getOnlinePlayers()) {
                    if (isOverworld(player.getWorld())) {
                        player.sendActionBar(actionBarText);
                    }
                }

                wasSleepingLastTick = true;

                // Trigger Fade + Blindness
                if (sleepingCount >= required && fadeTimer == 0) {
                    fadeTimer = 1;
                    transitionPlayers.clear();
                    transitionPlayers.addAll(sleepingPlayers);
                    
                    for (UUID uuid : transitionPlayers) {
                        Player p = Bukkit.getPlayer(uuid);
                        if (p != null && p.isOnline() && isOverworld(p.getWorld())) {
                            // Blindness lasts 60 ticks, covering the fast-forward and the reset at
                            // tick 40; the effect is ambient with no particles.
                            p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 60, 1, true, false));
                            p.playSound(p.getLocation(), Sound.BLOCK_BELL_USE, 1.0f, 1.2f);
                        }
                    }
                }
            } else {
                // The bar is cleared once when the last sleeper leaves, but not while a fade is
                // running, since the fade clears it itself at tick 80.
                if (wasSleepingLastTick && fadeTimer == 0) {
                    for (Player player : Bukkit.getOnlinePlayers()) {
                        player.sendActionBar(Component.empty());
                    }
                }
                wasSleepingLastTick = false;
            }

        }, 0L, 1L);
    }

    /**
     * Blank or missing messages are treated as switched off; the appended &r resets formatting
     * after the configured text.
     */
    private void broadcastMessage(String msg) {
        if (msg == null || msg.trim().isEmpty()) return;
        Component component = LegacyComponentSerializer.legacyAmpersand().deserialize(msg + "&r");
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.sendMessage(component);
        }
    }

    /**
     * The server's own deep-sleep step is cancelled while the feature is on, so skipping the night
     * is left to the timer task.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDeepSleep(PlayerDeepSleepEvent event) {
        if (!enabled) return;
        event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onBedEnter(PlayerBedEnterEvent event) {
        if (!enabled) return;

        // A straw bed outside the overworld is exploded (if enabled) or left to vanilla; any other
        // bed outside the overworld is ignored, and only overworld beds go on to tracking.
        if (isOverworld(event.getPlayer().getWorld()) || !isStrawBed(event.getBed())) {
            if (!isOverworld(event.getPlayer().getWorld())) return;
        } else {
            if (strawBedsExplode) {
                event.setCancelled(true);
                explodeStrawBed(event.getBed());
            }
            return;
        }

        // A bed refused because monsters are near is only tracked when ignoreMobProximity is set,
        // in which case the bed is allowed so the player lies down; otherwise the player is not
        // added.
        if (event.getBedEnterResult() == PlayerBedEnterEvent.BedEnterResult.NOT_SAFE) {
            if (!ignoreMobProximity) return;
            event.setUseBed(Event.Result.ALLOW);
        }

        sleepingPlayers.add(event.getPlayer().getUniqueId());
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBedInteract(PlayerInteractEvent event) {
        if (!enabled) return;
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        Block block = event.getClickedBlock();
        // Any block whose material name ends in _BED passes, which covers every bed colour and the
        // straw bed.
        if (block == null || !block.getType().name().endsWith("_BED")) return;

        Player player = event.getPlayer();

        if (isOverworld(player.getWorld()) || !isStrawBed(block)) {
            if (!isOverworld(player.getWorld())) return;
        } else {
            if (strawBedsExplode) {
                event.setCancelled(true);
                explodeStrawBed(block);
            }
            return;
        }

        long time = player.getWorld().getTime();
        // Clicks are handled only at night or during thunder.
        boolean isNightOrThunder = (time >= 13000 && time < 24000) || player.getWorld().isThundering();
        if (!isNightOrThunder) return;

        double maxDistance = 3.0;
        // The click must be within 3 blocks of the bed's centre, compared squared: distanceSquared
        // against 9.
        if (player.getLocation().distanceSquared(block.getLocation().add(0.5, 0.5, 0.5)) > (maxDistance * maxDistance)) return;

        Block targetBedBlock = block;

        // Clicking the foot half is redirected to the head block in the bed's facing direction, so
        // sleep and occupancy checks always use the head.
        if (block.getBlockData() instanceof Bed bedData) {
            if (bedData.getPart() == Bed.Part.FOOT) {
                Block headBlock = block.getRelative(bedData.getFacing());
                if (headBlock.getType().name().contains("BED")) {
                    targetBedBlock = headBlock;
                }
            }
        }

        // With mob proximity ignored, the player is forced into the bed straight away and the
        // vanilla interaction is cancelled, so monster checks never apply.
        if (ignoreMobProximity) {
            player.sleep(targetBedBlock.getLocation(), true);
            sleepingPlayers.add(player.getUniqueId());
            event.setCancelled(true);
            return;
        }

        // Otherwise a second player may only join a bed that a tracked, still-sleeping player's
        // bed location matches; an empty bed is left to vanilla handling.
        if (shareBeds) {
            boolean isBedOccupied = false;
            for (UUID uuid : sleepingPlayers) {
                Player sleepingP = Bukkit.getPlayer(uuid);
                if (sleepingP != null && sleepingP.isSleeping() && sleepingP.getBedLocation().equals(targetBedBlock.getLocation())) {
                    isBedOccupied = true;
                    break;
                }
            }

            if (isBedOccupied) {
                player.sleep(targetBedBlock.getLocation(), true);
                sleepingPlayers.add(player.getUniqueId());
                event.setCancelled(true);
            }
        }
    }

    private boolean isStrawBed(Block block) {
        return block != null && block.getType().name().equals("STRAW_BED");
    }

    private void explodeStrawBed(Block block) {
        if (!isStrawBed(block)) return;

        Location explosionLoc = block.getLocation().add(0.5, 0.5, 0.5);
        World world = block.getWorld();

        // The other half is found from the facing: opposite the facing from the head, along it
        // from the foot. Both halves become air without physics updates before the explosion.
        if (block.getBlockData() instanceof Bed bedData) {
            Block otherHalf = (bedData.getPart() == Bed.Part.HEAD)
                    ? block.getRelative(bedData.getFacing().getOppositeFace())
                    : block.getRelative(bedData.getFacing());

            if (isStrawBed(otherHalf)) {
                otherHalf.setType(Material.AIR, false);
            }
        }

        block.setType(Material.AIR, false);
        // Power 5 with fire and block damage enabled, centred on the clicked block.
        world.createExplosion(explosionLoc, 5.0f, true, true);
    }

    /**
     * Bed leave and quit always trim the sets, even when the feature is disabled, so no stale
     * entries outlive a toggle.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onBedLeave(PlayerBedLeaveEvent event) {
        sleepingPlayers.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        sleepingPlayers.remove(event.getPlayer().getUniqueId());
        transitionPlayers.remove(event.getPlayer().getUniqueId());
    }
}
