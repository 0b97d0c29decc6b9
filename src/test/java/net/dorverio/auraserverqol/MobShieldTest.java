/*
 * Tests the mob shield end to end on the harness server. It covers creating a shield at a player's
 * position, removing zombies inside it without loot, saving it to shields.yml and loading it back
 * after a restart, the exemption rules and the spherical radius, the command replies, permission
 * checks and tab completion, and the inspect command. Every world and data folder is fresh per
 * test, so each test that needs shield "Spawn" calls start() first.
 */
package net.dorverio.auraserverqol;

import static org.bukkit.entity.EntityType.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class MobShieldTest extends ServerHarness {
    Player op;

    /**
     * Enables the plugin, joins operator Alex at (100, 64, 100) and creates shield "Spawn" with
     * radius 10 there, so the shield's centre is the operator's join position.
     */
    private void start() throws Exception {
        enable();
        op = joinOp("Alex", 100, 64, 100);
        server.dispatch(op, "/aurashield create Spawn 10");
    }

    /**
     * Spawns at the centre's height, so a mob's distance from the centre is just its horizontal
     * offset; for example (8, 8) gives about 11.31 blocks, outside radius 10.
     */
    private LivingEntity mob(EntityType type, double dx, double dz) {
        return (LivingEntity) world.spawnEntity(new Location(world, 100 + dx, 64, 100 + dz), type);
    }

    /**
     * Returns the plain text of the last message the sender holds; players keep their own list,
     * and any other sender reads the console's list.
     */
    private String run(CommandSender sender, String line) {
        server.dispatch(sender, line);
        return last(sender instanceof Player p ? p.messages : server.console.messages);
    }

    /**
     * Counts dropped items and experience orbs, which tells a shield removal (no drops) apart from
     * a normal death.
     */
    private long loot() {
        return world.getEntities().stream().filter(e -> e.getType() == ITEM || e.getType() == EXPERIENCE_ORB).count();
    }

    /**
     * Keys are in lower-case namespace "myplugin", while the config rules below spell it
     * "MyPlugin", so matching must ignore case.
     */
    private static NamespacedKey key(String key) {
        return new NamespacedKey("myplugin", key);
    }

    @Test
    void zoneKillsMobsInsideWithoutLootAndSurvivesRestart() throws Exception {
        start();
        assertEquals("[AuraMobShield] Shield 'Spawn' created with radius 10.0!", last(op.messages));
        // The saved section holds exactly these seven values, with the centre taken from the
        // operator's location and the radius stored as a double.
        assertEquals(Map.of("enabled", true, "world", "world", "x", 100.0, "y", 64.0, "z", 100.0, "radius", 10.0),
                YamlConfiguration.loadConfiguration(dataFile("shields.yml")).getConfigurationSection("shields.Spawn").getValues(false));
        // The near zombie is 5 blocks from the centre, inside radius 10; the far one is 12 blocks
        // away, outside it.
        LivingEntity near = mob(ZOMBIE, 5, 0), far = mob(ZOMBIE, 12, 0);
        server.tick(20);
        assertFalse(near.isValid());
        // No drops at all: the shield removes a mob without producing items or experience.
        assertEquals(0, loot());
        assertTrue(far.isValid());
        // The operator stands at the exact centre and keeps full health, so players are not
        // targeted.
        assertTrue(op.isValid());
        assertEquals(20, op.getHealth());
        // A normal death outside the zone still drops loot, and the test expects two loot
        // entities.
        far.setHealth(0);
        assertEquals(2, loot());

        // Disabling and re-enabling forces the shield to be read back from shields.yml.
        server.disablePlugin(plugin);
        enable();
        assertEquals("Spawn [ENABLED] - World: world (100, 64, 100) Radius: 10.0", run(op, "/aurashield list"));
        LivingEntity again = mob(ZOMBIE, 0, -5);
        server.tick(20);
        assertFalse(again.isValid());
    }

    @Test
    void exemptionsAndSphereSpareMobs() throws Exception {
        // The global whitelist spares pigs in every shield, with no per-shield entry needed.
        configure("AuraMobShield.global-whitelist", List.of("pig"));
        // The name " Bob " has padding and different case from the zombie named "BOB", which is
        // spared, so names are trimmed and compared without case; "Alice" is not listed and is
        // killed.
        configure("AuraMobShield.allowed-names", List.of(" Bob "));
        // Three rules: a key with a value ("TRUE" matches "true" despite the spaces around '='), a
        // key alone (matches guard's INTEGER 3), and "boss=1", which the test expects to be
        // rejected and logged.
        configure("AuraMobShield.pdc-whitelist", List.of("MyPlugin:Boss = true", "myplugin:guard", "boss=1"));
        start();
        // The lower-case "spawn" still finds shield "Spawn".
        server.dispatch(op, "/aurashield whitelist add spawn cow");
        // Every mob is within radius 10 except corner, at about 11.31 blocks, which lies inside
        // the 10-block square on each axis but outside the circle.
        LivingEntity cow = mob(COW, 1, 0), pig = mob(PIG, 2, 0), wolf = mob(WOLF, 3, 0), stray = mob(WOLF, -3, 0),
                leashed = mob(ZOMBIE, 0, 1), bob = mob(ZOMBIE, 0, 2), alice = mob(ZOMBIE, 0, 3),
                boss = mob(ZOMBIE, 0, -1), notBoss = mob(ZOMBIE, 0, -2), guard = mob(ZOMBIE, 0, -3),
                corner = mob(ZOMBIE, 8, 8);
        ((Tameable) wolf).setTamed(true);
        leashed.setLeashHolder(op);
        bob.customName(Component.text("BOB"));
        alice.customName(Component.text("Alice"));
        boss.getPersistentDataContainer().set(key("boss"), PersistentDataType.STRING, "TRUE");
        notBoss.getPersistentDataContainer().set(key("boss"), PersistentDataType.STRING, "false");
        guard.getPersistentDataContainer().set(key("guard"), PersistentDataType.INTEGER, 3);
        server.tick(20);
        // Spared by per-shield whitelist, global whitelist, tamed, leashed, custom name, both PDC
        // rules, and distance.
        for (LivingEntity spared : List.of(cow, pig, wolf, leashed, bob, boss, guard, corner)) {
            assertTrue(spared.isValid(), spared.getType() + " " + spared.getLocation());
        }
        // The untamed wolf, the unlisted name, and the "false" boss tag match no exemption.
        for (LivingEntity killed : List.of(stray, alice, notBoss)) {
            assertFalse(killed.isValid(), killed.getType() + " " + killed.getLocation());
        }
        assertTrue(server.log.contains("[AuraServerQoL] Invalid AuraMobShield PDC rule ignored: boss=1"));

        // With ignore-tamed switched off the tamed wolf dies, but the leashed zombie survives, so
        // the leash exemption stands on its own.
        reloadWith("AuraMobShield.ignore-tamed", false);
        server.tick(20);
        assertFalse(wolf.isValid());
        assertTrue(leashed.isValid());
    }

    @Test
    void commandsToggleListRemoveCompleteAndReportErrors() throws Exception {
        start();
        server.dispatch(op, "/aurashield whitelist add spawn cow");
        // The reply upper-cases the entity type and uses the shield's stored name, not "SPAWN" as
        // typed.
        assertEquals("COW is already whitelisted on Spawn.", run(op, "/aurashield whitelist add SPAWN cow"));
        assertEquals("PIG is not on the whitelist for Spawn.", run(op, "/aurashield whitelist remove spawn pig"));
        assertEquals("Unknown entity type: dragon", run(op, "/aurashield whitelist add spawn dragon"));
        assertEquals("[AuraMobShield] Shield 'home' not found.", run(op, "/aurashield whitelist add home cow"));

        // Toggle replies echo the name as typed ('spawn'), unlike the whitelist replies.
        assertEquals("[AuraMobShield] Shield 'spawn' is now DISABLED.", run(op, "/aurashield toggle spawn"));
        LivingEntity zombie = mob(ZOMBIE, 1, 0);
        // Forty ticks while disabled, twice the wait used elsewhere, and the zombie inside is
        // still alive.
        server.tick(40);
        assertTrue(zombie.isValid());
        assertEquals("Spawn [DISABLED] - World: world (100, 64, 100) Radius: 10.0", run(op, "/aurashield list"));
        assertEquals("[AuraMobShield] Shield 'spawn' is now ENABLED.", run(op, "/aurashield toggle Spawn"));
        server.tick(20);
        assertFalse(zombie.isValid());

        assertEquals(List.of("list", "create", "remove", "toggle", "whitelist", "inspect"), server.tabComplete(op, "/aurashield "));
        // Shield names are offered in lower case after each of these subcommands.
        for (String sub : List.of("remove", "toggle", "whitelist add")) {
            assertEquals(List.of("spawn"), server.tabComplete(op, "/aurashield " + sub + " "));
        }
        // Entity types are filtered by a prefix typed in any case and suggested in upper case.
        assertEquals(List.of("ZOMBIE", "ZOMBIE_HORSE", "ZOMBIE_VILLAGER", "ZOMBIFIED_PIGLIN"),
                server.tabComplete(op, "/aurashield whitelist add spawn zomb"));

        assertEquals("[AuraMobShield] Shield 'spawn' removed.", run(op, "/aurashield remove spawn"));
        // Removing a shield also deletes its section from shields.yml.
        assertNull(YamlConfiguration.loadConfiguration(dataFile("shields.yml")).get("shields.Spawn"));
        assertEquals("[AuraMobShield] Shield 'spawn' not found.", run(op, "/aurashield remove spawn"));
        assertEquals("No shields currently configured.", run(op, "/aurashield list"));
        assertEquals("Invalid radius number.", run(op, "/aurashield create Spawn abc"));
        // Create and inspect both need a player's location, so the console is refused.
        assertEquals("Only players can run this command.", run(server.console, "/aurashield create Spawn 5"));
        assertEquals("Only players can run this command.", run(server.console, "/aurashield inspect"));
        // A non-operator is denied until granted auraserverqol.shield.
        Player guest = join("Sam", 0, 64, 0);
        assertEquals("You do not have permission to execute this command.", run(guest, "/aurashield list"));
        guest.addPermission("auraserverqol.shield");
        assertEquals("No shields currently configured.", run(guest, "/aurashield list"));
    }

    @Test
    void inspectDescribesTheMobInSightOrTheNearestOne() throws Exception {
        // No shield is created here, so the zombie stays alive to be inspected.
        enable();
        op = joinOp("Alex", 100, 64, 100);
        LivingEntity zombie = mob(ZOMBIE, 3, 0);
        zombie.customName(Component.text("Bob"));
        zombie.setLeashHolder(op);
        zombie.getPersistentDataContainer().set(key("boss"), PersistentDataType.STRING, "true");
        zombie.getPersistentDataContainer().set(key("level"), PersistentDataType.INTEGER, 7);
        // Yaw -90 faces +x, straight at the zombie 3 blocks east.
        op.teleport(new Location(world, 100, 64, 100, -90, 0));
        // Records the message count so that only the inspector's output is compared.
        int seen = op.messages.size();
        server.dispatch(op, "/aurashield inspect");
        assertEquals(List.of("=== Entity Shield Inspector ===", "Type: ZOMBIE", "Custom Name: Bob", "Tamed: No | Leashed: Yes",
                        "PDC Tags (2):", " - myplugin:boss=true", " - myplugin:level=7"),
                op.messages.subList(seen, op.messages.size()).stream().map(ServerHarness::plain).toList());

        // Yaw 90 faces -x, away from the zombie, and the test expects it to be neither aimed at
        // nor counted as nearby.
        op.teleport(new Location(world, 100, 64, 100, 90, 0));
        assertEquals("[AuraMobShield] No nearby non-player entity found within 6 blocks (aim) or 3 blocks.",
                run(op, "/aurashield inspect"));
        ((Tameable) mob(WOLF, 0, 2)).setTamed(true);
        // The tamed wolf 2 blocks away must come from the nearest-entity fallback, since the
        // player still faces away.
        seen = op.messages.size();
        server.dispatch(op, "/aurashield inspect");
        // Starting at seen + 1 skips the inspector's header line.
        assertEquals(List.of("Type: WOLF", "Custom Name: <none>", "Tamed: Yes | Leashed: No", "PDC Tags: <none>"),
                op.messages.subList(seen + 1, op.messages.size()).stream().map(ServerHarness::plain).toList());
    }
}
