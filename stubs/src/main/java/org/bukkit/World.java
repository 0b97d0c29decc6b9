/*
 * Stand-in for Paper's World: a named world of blocks (air where none was set), biomes (plains
 * where none was set), block states, entities, a clock that the host advances by one each tick,
 * weather and an environment. Sounds, particles and explosions are kept so that a run can read them.
 */
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.StandInBlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class World {
    public enum Environment { NORMAL, NETHER }

    private static final BlockData AIR = Material.AIR.createBlockData();

    private final String name;
    private final Environment environment;
    private final Map<Block, BlockData> blocks = new HashMap<>();
    private final Map<Block, BlockState> states = new HashMap<>();
    private final Map<Block, Biome> biomes = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    /** What the world was asked to play, spawn or explode, as text, for a run to read. */
    public final List<String> effects = new ArrayList<>();
    private long fullTime;
    private boolean storm, thundering;

    public World(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    public String getName() { return name; }
    public Environment getEnvironment() { return environment; }
    public long getTime() { return fullTime % 24000; }
    public long getFullTime() { return fullTime; }
    public void setFullTime(long time) { fullTime = time; }
    public boolean hasStorm() { return storm; }
    public void setStorm(boolean storm) { this.storm = storm; }
    public boolean isThundering() { return thundering; }
    public void setThundering(boolean thundering) { this.thundering = thundering; }

    /**
     * Sets the time of day as Paper does: the clock only moves forward, to the next day when the
     * time asked for is earlier than the current one.
     */
    public void setTime(long time) {
        fullTime += Math.floorMod(time - fullTime, 24000L);
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public BlockData blockDataAt(int x, int y, int z) {
        return blocks.getOrDefault(new Block(this, x, y, z), AIR);
    }

    public void setBlockDataAt(int x, int y, int z, BlockData data) {
        Block block = new Block(this, x, y, z);
        BlockState old = states.get(block);
        if (old == null || old.getType() != data.getMaterial()) states.remove(block);
        blocks.put(block, data);
    }

    public Biome getBiome(int x, int y, int z) {
        return biomes.getOrDefault(new Block(this, x, y, z), Biome.PLAINS);
    }

    public void setBiome(int x, int y, int z, Biome biome) {
        biomes.put(new Block(this, x, y, z), biome);
    }

    public BlockState stateAt(Block block) {
        return states.computeIfAbsent(block, b -> StandInBlockState.of(b.getType(), b));
    }

    public List<Player> getPlayers() {
        return entities.stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList();
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /**
     * Tests only each entity's position point against the half-extents, whereas Paper tests
     * whether the entity's bounding box overlaps the region.
     */
    public List<Entity> getNearbyEntities(Location c, double dx, double dy, double dz) {
        return entities.stream().filter(e -> Math.abs(e.getLocation().getX() - c.getX()) <= dx
                && Math.abs(e.getLocation().getY() - c.getY()) <= dy
                && Math.abs(e.getLocation().getZ() - c.getZ()) <= dz).toList();
    }

    /**
     * The nearest entity whose box (0.6 wide, 1.8 high, grown by raySize) the ray meets within
     * maxDistance.
     */
    public RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance, double raySize,
                                           Predicate<Entity> filter) {
        Entity best = null;
        double bestT = maxDistance;
        double[] o = {start.getX(), start.getY(), start.getZ()};
        double[] d = {direction.getX(), direction.getY(), direction.getZ()};
        for (Entity e : entities) {
            // A null filter throws here; Paper's rayTraceEntities takes null as no filter.
            if (!filter.test(e)) continue;
            Location l = e.getLocation();
            double[] min = {l.getX() - 0.3 - raySize, l.getY() - raySize, l.getZ() - 0.3 - raySize};
            double[] max = {l.getX() + 0.3 + raySize, l.getY() + 1.8 + raySize, l.getZ() + 0.3 + raySize};
            double near = 0, far = bestT;
            for (int i = 0; i < 3 && near <= far; i++) {
                if (d[i] == 0) {
                    if (o[i] < min[i] || o[i] > max[i]) near = far + 1;
                    continue;
                }
                double t1 = (min[i] - o[i]) / d[i], t2 = (max[i] - o[i]) / d[i];
                near = Math.max(near, Math.min(t1, t2));
                far = Math.min(far, Math.max(t1, t2));
            }
            if (near <= far) {
                best = e;
                bestT = near;
            }
        }
        return best == null ? null : new RayTraceResult(best);
    }

    public Entity spawnEntity(Location location, EntityType type) {
        Location at = location.clone();
        Entity entity = switch (type) {
            case ITEM -> new Item(at, new ItemStack(Material.STONE));
            case EXPERIENCE_ORB -> new ExperienceOrb(at);
            case OAK_BOAT -> new Boat(at);
            case WOLF -> new Wolf(at);
            case PLAYER -> throw new IllegalArgumentException("Players join through the host");
            default -> new LivingEntity(type, at);
        };
        entities.add(entity);
        return entity;
    }

    /**
     * Only ExperienceOrb can be spawned here, and the function runs after the orb is already in
     * the world; Paper spawns any spawnable class and runs the function before adding the entity.
     */
    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function) {
        if (type != ExperienceOrb.class) throw new IllegalArgumentException("Spawn " + type + " with spawnEntity");
        T entity = type.cast(spawnEntity(location, EntityType.EXPERIENCE_ORB));
        function.accept(entity);
        return entity;
    }

    public Item dropItemNaturally(Location location, ItemStack item) {
        // The drop lands exactly at the given location, whereas Paper shifts it by a small random
        // offset.
        Item drop = (Item) spawnEntity(location, EntityType.ITEM);
        drop.setItemStack(item.clone());
        return drop;
    }

    /**
     * Only the sound's name is recorded; Paper plays the sound to nearby players.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        effects.add("sound " + sound);
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) {
        effects.add("particle " + particle);
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                                  double offsetZ, T data) {
        effects.add("particle " + particle);
    }

    /**
     * Fire and block breaking are ignored here and the result is always true; Paper's explosion
     * can burn and break blocks and returns false when it is cancelled.
     */
    public boolean createExplosion(Location location, float power, boolean setFire, boolean breakBlocks) {
        effects.add("explosion " + power + " at " + location.getX() + "," + location.getY() + "," + location.getZ());
        return true;
    }

    /**
     * The host's clock: one tick of game time.
     */
    public void tick() {
        fullTime++;
    }
}
