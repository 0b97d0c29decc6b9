/*
 * Stand-in for Paper's Player: a human entity that is a command sender, with a name,
 * permissions (an operator has all), sneaking and statistics. Everything the player is sent (chat,
 * action bar, boss bars, block changes, sounds, inventory resyncs) is kept for a run to read.
 */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    /** A block change sent to this player's client. */
    public record BlockChange(Location location, BlockData data) {}

    private final String name;
    private final Set<String> permissions = new HashSet<>();
    private final Map<Statistic, Integer> statistics = new EnumMap<>(Statistic.class);
    private boolean op, sneaking;

    public final List<Component> messages = new ArrayList<>();
    public final List<Component> actionBars = new ArrayList<>();
    public final Set<BossBar> bossBars = new LinkedHashSet<>();
    public final List<BlockChange> blockChanges = new ArrayList<>();
    public final List<Sound> sounds = new ArrayList<>();
    public int inventoryUpdates;

    public Player(String name, Location location) {
        super(EntityType.PLAYER, location);
        this.name = name;
    }

    @Override
    public String getName() { return name; }
    public void setOp(boolean op) { this.op = op; }
    public void addPermission(String permission) { permissions.add(permission); }
    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }
    public int getStatistic(Statistic statistic) { return statistics.getOrDefault(statistic, 0); }
    public void setStatistic(Statistic statistic, int value) { statistics.put(statistic, value); }

    public boolean isOnline() {
        return Bukkit.getPlayer(getUniqueId()) == this;
    }

    @Override
    public boolean hasPermission(String permission) {
        // An operator passes every check and anyone else only names they were given, whereas on
        // Paper a permission's default also counts, so an operator fails a default-false one.
        return op || permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(LegacyComponentSerializer.legacySection().deserialize(message));
    }

    @Override
    public void sendMessage(Component message) {
        messages.add(message);
    }

    public void sendActionBar(Component message) { actionBars.add(message); }
    public void showBossBar(BossBar bar) { bossBars.add(bar); }
    public void hideBossBar(BossBar bar) { bossBars.remove(bar); }
    public void sendBlockChange(Location location, BlockData data) { blockChanges.add(new BlockChange(location.clone(), data)); }
    /**
     * Keeps only the sound; location, volume and pitch are ignored.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) { sounds.add(sound); }
    public void updateInventory() { inventoryUpdates++; }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) {
        // Count, offsets and extra are ignored; only a line in the world's effects records it.
        getWorld().effects.add("particle " + particle + " for " + name);
    }
}
