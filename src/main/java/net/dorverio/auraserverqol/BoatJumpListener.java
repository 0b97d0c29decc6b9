/*
 * Gives boats two kinds of lift. The swap-hands key launches the ridden boat forward and up. A
 * timer started in the constructor checks every ridden boat every 2 ticks and hops it over a solid
 * block ahead that has free space above. Both paths read the same cached config values and act
 * only when the block under the boat is in the allowed set. reloadTask cancels the timer, rereads
 * config and starts a fresh one, while cancelTask only stops it.
 */
package net.dorverio.auraserverqol;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

/**
 * Handles manual boat jump (swap hand keybind) and automatic boat hurdling over solid blocks ahead.
 */
public class BoatJumpListener implements Listener {

    private final AuraServerQoL plugin;
    /**
     * Ids of players on manual-jump cooldown; each is added after a jump and removed by a delayed
     * task cdTicks later.
     */
    private final Set<UUID> cooldowns = new HashSet<>();
    /**
     * Handle of the running auto-hurdle timer, kept so that reload and cancel can stop it.
     */
    private BukkitTask autoHurdleTask;

    // Cached config values
    private boolean enabled;
    private double manualYVel;
    private double manualSpeed;
    private int cdTicks;
    private double autoYVel;
    private double autoSpeed;
    private final Set<Material> allowedMaterials = new HashSet<>();

    public BoatJumpListener(AuraServerQoL plugin) {
        this.plugin = plugin;
        // Config must be loaded before the timer starts, because the timer's first run happens
        // with no delay.
        loadConfigValues();
        startAutoHurdleTask();
    }

    public void loadConfigValues() {
        this.enabled = plugin.getConfig().getBoolean("AuraBoatJump.enabled", true);
        this.manualYVel = plugin.getConfig().getDouble("AuraBoatJump.manual-jump.vertical-velocity", 0.60);
        this.manualSpeed = plugin.getConfig().getDouble("AuraBoatJump.manual-jump.push-speed", 0.38);
        this.cdTicks = plugin.getConfig().getInt("AuraBoatJump.cooldown-ticks", 15);
        this.autoYVel = plugin.getConfig().getDouble("AuraBoatJump.auto-hurdle.vertical-velocity", 0.35);
        this.autoSpeed = plugin.getConfig().getDouble("AuraBoatJump.auto-hurdle.push-speed", 0.28);
        
        // Cleared first, so a reload drops materials that were removed from config.
        allowedMaterials.clear();
        List<String> allowed = plugin.getConfig().getStringList("AuraBoatJump.allowed-blocks");
        // An empty or missing list falls back to water, seagrass and kelp. Names that are not
        // Material constants are skipped silently, so a list made only of bad names leaves the set
        // empty and blocks every jump.
        if (allowed.isEmpty()) {
            allowedMaterials.add(Material.WATER);
            allowedMaterials.add(Material.SEAGRASS);
            allowedMaterials.add(Material.KELP);
        } else {
            for (String matName : allowed) {
                try {
                    allowedMaterials.add(Material.valueOf(matName.toUpperCase()));
                } catch (IllegalArgumentException ignored) {}
            }
        }
    }

    public void reloadTask() {
        // Cancelling first keeps a reload from leaving two timers running.
        if (autoHurdleTask != null) autoHurdleTask.cancel();
        loadConfigValues();
        startAutoHurdleTask();
    }

    @EventHandler
    public void onSwapHands(PlayerSwapHandItemsEvent event) {
        if (!enabled) return;
        Player player = event.getPlayer();
        Entity vehicle = player.getVehicle();
        if (!(vehicle instanceof Boat boat)) return;

        // The swap is cancelled for any boat rider, even one on cooldown or over a disallowed
        // block, so the key never swaps hands while the player is seated.
        event.setCancelled(true);
        if (cooldowns.contains(player.getUniqueId())) return;

        // Check floor block to ensure the boat is currently over an allowed block
        Block blockUnder = boat.getLocation().getBlock().getRelative(0, -1, 0);
        if (isDisallowedBlock(blockUnder)) {
            return; // Suppress manual hop when dragging on solid ground
        }

        // Add player direction vector projected horizontally to launch the boat
        Vector dir = player.getLocation().getDirection().setY(0).normalize();
        
        // Add a high vertical launch arc
        Vector jumpVelocity = new Vector(
                dir.getX() * manualSpeed,
                manualYVel,
                dir.getZ() * manualSpeed
        );

        // With default config and a player facing along +x, the boat gets velocity (0.38, 0.60,
        // 0); the vertical part of the look direction is dropped, so looking up or down does not
        // change the push.
        boat.setVelocity(jumpVelocity);
        
        // Jump sounds and particles
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 0.5f, 0.8f);
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_GENERIC_SWIM, 0.4f, 1.2f);
        player.spawnParticle(Particle.HAPPY_VILLAGER, boat.getLocation(), 5, 0.5, 0.2, 0.5, 0.0);

        cooldowns.add(player.getUniqueId());
        // The removal runs by UUID, so it still clears the entry if the player logs out first.
        Bukkit.getScheduler().runTaskLater(plugin, () -> cooldowns.remove(player.getUniqueId()), cdTicks);
    }

    private void startAutoHurdleTask() {
        // Runs on the main thread with no initial delay and a 2-tick period; enabled is rechecked
        // on each run, so a changed value applies after loadConfigValues.
        autoHurdleTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (!enabled) return;
            for (Player player : Bukkit.getOnlinePlayers()) {
                Entity vehicle = player.getVehicle();
                if (!(vehicle instanceof Boat boat)) continue;

                // Check floor to make sure we're over an allowed block
                Block blockUnder = boat.getLocation().getBlock().getRelative(0, -1, 0);
                if (isDisallowedBlock(blockUnder)) continue;

                // Only when the boat is not already rising
                boolean isNotRising = boat.getVelocity().getY() <= 0.05;
                // Boats already rising faster than 0.05 are skipped, so the hurdle is not
                // reapplied every 2 ticks in the middle of an arc.
                if (!isNotRising) continue;

                // Calculate look direction
                Vector dir = player.getLocation().getDirection().setY(0).normalize();
                if (dir.lengthSquared() == 0) continue;

                // Survey points directly ahead for solid obstacles
                Location loc = boat.getLocation();
                // Probes sit 1.2 blocks ahead along the look direction, and the side probes are
                // offset 0.8 along the perpendicular: for a player facing +x they sit at z + 0.8
                // and z - 0.8.
                Location frontCenter = loc.clone().add(dir.clone().multiply(1.2)); // point slightly ahead of boat center
                
                // Allow sideways margins for column hitboxes
                Location frontLeft = frontCenter.clone().add(-dir.getZ() * 0.8, 0, dir.getX() * 0.8);
                Location frontRight = frontCenter.clone().add(dir.getZ() * 0.8, 0, -dir.getX() * 0.8);
                
                Block targetBlock = null;
                // The centre probe takes precedence over left, and left over right; only the first
                // solid probe found is tested for clearance.
                if (frontCenter.getBlock().getType().isSolid()) targetBlock = frontCenter.getBlock();
                else if (frontLeft.getBlock().getType().isSolid()) targetBlock = frontLeft.getBlock();
                else if (frontRight.getBlock().getType().isSolid()) targetBlock = frontRight.getBlock();

                if (targetBlock != null) {
                    // Check block directly above obstacle: if it's air, water, or light block (passable by boat)
                    Block targetAbove = targetBlock.getRelative(0, 1, 0);
                    // Only air, water or light above the obstacle counts as clearance; with
                    // defaults and a player facing +x, the boat gets velocity (0.28, 0.35, 0).
                    if (targetAbove.getType().isAir() || targetAbove.getType() == Material.WATER || targetAbove.getType() == Material.LIGHT) {
                        
                        // Solid obstacle with free space above: hurdle it
                        Vector autoVelocity = new Vector(
                                dir.getX() * autoSpeed,
                                autoYVel, // auto vertical velocity to arc over
                                dir.getZ() * autoSpeed
                        );
                        
                        boat.setVelocity(autoVelocity);
                        
                        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_BOAT_PADDLE_WATER, 0.3f, 1.4f);
                    }
                }
            }
        }, 0L, 2L); // check every 2 ticks
    }

    private boolean isDisallowedBlock(Block block) {
        // Membership in allowedMaterials decides the result, so an empty set disallows every
        // block.
        return !allowedMaterials.contains(block.getType());
    }

    public void cancelTask() {
        // The null check covers a timer that was never started.
        if (autoHurdleTask != null) {
            autoHurdleTask.cancel();
        }
    }
}
