/*
 * Parses the /aurashield subcommands and turns them into reads and writes on the shared
 * ShieldManager. list prints every zone, and create builds a zone at the player's position.
 * whitelist and toggle rebuild an existing zone with one field changed and pass it back through
 * addShield, remove deletes by id, and inspect reports on the entity the player aims at or stands
 * beside. Zones are records, so every change is a new ShieldZone copied field by field from the
 * old one. onTabComplete suggests the same subcommands and takes shield ids from the keys of the
 * active map.
 */
package net.dorverio.auraserverqol;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.util.RayTraceResult;
import org.jetbrains.annotations.NotNull;
import org.jspecify.annotations.NonNull;

/**
 * Handles the /aurashield administrative command tree.
 */
public class AuraShieldCommand implements CommandExecutor, TabCompleter {

    /**
     * Single source of zone data for both command handling and tab completion; no zone state is
     * kept in this class.
     */
    private final ShieldManager shieldManager;

    public AuraShieldCommand(ShieldManager shieldManager) {
        this.shieldManager = shieldManager;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String @NonNull [] args) {
        // Either permission node is enough; a sender holding neither gets the message, and
        // returning true stops Bukkit from adding its own usage line.
        if (!sender.hasPermission("auraserverqol.shield") && !sender.hasPermission("auraserverqol.admin")) {
            sender.sendMessage("§cYou do not have permission to execute this command.");
            return true;
        }

        // A bare /aurashield shows help instead of reading args[0] below on an empty array.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Only the subcommand word is lowercased here, so LIST and List both match; each branch
        // handles case in the id argument on its own.
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "list" -> {
                sender.sendMessage("§8=== §cActive AuraMobShields §8===");
                // Returns right after the empty notice, so the loop below never runs on an empty
                // map.
                if (shieldManager.getActiveShields().isEmpty()) {
                    sender.sendMessage("§7No shields currently configured.");
                    return true;
                }
                for (ShieldManager.ShieldZone zone : shieldManager.getActiveShields().values()) {
                    String status = zone.enabled() ? "§a[ENABLED]" : "§c[DISABLED]";
                    // Coordinates are cast to int, which truncates toward zero: a zone centred at
                    // x = -3.7 prints as -3, while the radius keeps its decimal form.
                    sender.sendMessage("§e" + zone.id() + " " + status + 
                            " §7- World: " + zone.worldName() + 
                            " (" + (int)zone.x() + ", " + (int)zone.y() + ", " + (int)zone.z() + ")" +
                            " Radius: " + zone.radius());
                }
            }
            case "create" -> {
                // The zone centre and world come from the sender's location, so console senders
                // are turned away.
                if (!(sender instanceof Player player)) {
                    sender.sendMessage("§cOnly players can run this command.");
                    return true;
                }
                if (args.length < 3) {
                    sender.sendMessage("§cUsage: /aurashield create <id> <radius>");
                    return true;
                }
                // The id is taken exactly as typed, with no case change in this branch.
                String id = args[1];
                double radius;
                try {
                    // Any text Double.parseDouble accepts becomes the radius, for example 12 gives
                    // 12.0; anything else ends the command with an error message.
                    radius = Double.parseDouble(args[2]);
                } catch (NumberFormatException e) {
                    sender.sendMessage("§cInvalid radius number.");
                    return true;
                }
                
                // New zones start enabled with an empty local whitelist; the field order is id,
                // enabled, world, x, y, z, radius, whitelist, the same order the whitelist and
                // toggle branches copy.
                ShieldManager.ShieldZone zone = new ShieldManager.ShieldZone(
                        id,
                        true,
                        player.getWorld().getName(),
                        player.getLocation().getX(),
                        player.getLocation().getY(),
                        player.getLocation().getZ(),
                        radius,
                        Set.of()
                );
                shieldManager.addShield(zone);
                player.sendMessage("§8[§cAuraMobShield§8] §aShield '" + id + "' created with radius " + radius + "!");
            }
            case "whitelist" -> {
                // Needs action, id and entity type: /aurashield whitelist add spawn COW has four
                // arguments counting the subcommand.
                if (args.length < 4) {
                    sender.sendMessage("§cUsage: /aurashield whitelist <add|remove> <id> <entityType>");
                    return true;
                }
                String action = args[1].toLowerCase();
                // The lookup key is lowercased, so a zone is found here only if its map key is
                // lowercase.
                String id = args[2].toLowerCase();
                ShieldManager.ShieldZone existing = shieldManager.getActiveShields().get(id);
                if (existing == null) {
                    sender.sendMessage("§8[§cAuraMobShield§8] §cShield '" + args[2] + "' not found.");
                    return true;
                }

                EntityType entityType;
                try {
                    // The name is uppercased and matched against the EntityType enum, so cow and
                    // COW both resolve; an unknown name throws IllegalArgumentException and is
                    // reported.
                    entityType = EntityType.valueOf(args[3].toUpperCase());
                } catch (IllegalArgumentException e) {
                    sender.sendMessage("§cUnknown entity type: " + args[3]);
                    return true;
                }

                // The stored set is copied into a mutable HashSet before editing, because it may
                // be an immutable Set.of or Set.copyOf set.
                Set<EntityType> updatedWhitelist = new HashSet<>(existing.localWhitelist());
                if (action.equals("add")) {
                    // Set.add returns false on a duplicate, and Set.remove below returns false
                    // when the type was absent; either case ends the command without rebuilding
                    // the zone.
                    if (!updatedWhitelist.add(entityType)) {
                        sender.sendMessage("§e" + entityType.name() + " §7is already whitelisted on §e" + existing.id() + "§7.");
                        return true;
                    }
                } else if (action.equals("remove")) {
                    if (!updatedWhitelist.remove(entityType)) {
                        sender.sendMessage("§e" + entityType.name() + " §7is not on the whitelist for §e" + existing.id() + "§7.");
                        return true;
                    }
                } else {
                    sender.sendMessage("§cUsage: /aurashield whitelist <add|remove> <id> <entityType>");
                    return true;
                }

                // All other fields carry over unchanged, and the whitelist is made immutable again
                // with Set.copyOf before the rebuilt zone goes to addShield.
                ShieldManager.ShieldZone updated = new ShieldManager.ShieldZone(
                        existing.id(),
                        existing.enabled(),
                        existing.worldName(),
                        existing.x(),
                        existing.y(),
                        existing.z(),
                        existing.radius(),
                        Set.copyOf(updatedWhitelist)
                );
                shieldManager.addShield(updated);
                sender.sendMessage("§8[§cAuraMobShield§8] §aUpdated whitelist for '" + existing.id() + "' (" + action + " " + entityType.name() + ").");
                // Only an add is checked against the global whitelist; the local entry is still
                // stored, and the note only tells the sender it overlaps.
                if (action.equals("add") && shieldManager.getGlobalWhitelist().contains(entityType)) {
                    sender.sendMessage("§7Note: §e" + entityType.name() + " §7is already in the global whitelist.");
                }
            }
            // delete is an alias for remove; removeShield's boolean result picks the success or
            // not-found message, and the id is passed as typed.
            case "remove", "delete" -> {
                if (args.length < 2) {
                    sender.sendMessage("§cUsage: /aurashield remove <id>");
                    return true;
                }
                String id = args[1];
                if (shieldManager.removeShield(id)) {
                    sender.sendMessage("§8[§cAuraMobShield§8] §aShield '" + id + "' removed.");
                } else {
                    sender.sendMessage("§8[§cAuraMobShield§8] §cShield '" + id + "' not found.");
                }
            }
            case "toggle" -> {
                if (args.length < 2) {
                    sender.sendMessage("§cUsage: /aurashield toggle <id>");
                    return true;
                }
                String id = args[1].toLowerCase();
                ShieldManager.ShieldZone existing = shieldManager.getActiveShields().get(id);
                if (existing == null) {
                    sender.sendMessage("§8[§cAuraMobShield§8] §cShield '" + id + "' not found.");
                    return true;
                }
                // Toggle flips only enabled; the existing whitelist set is reused as is, since
                // this branch never modifies it.
                ShieldManager.ShieldZone updated = new ShieldManager.ShieldZone(
                        existing.id(),
                        !existing.enabled(),
                        existing.worldName(),
                        existing.x(),
                        existing.y(),
                        existing.z(),
                        existing.radius(),
                        existing.localWhitelist()
                );
                shieldManager.addShield(updated);
                sender.sendMessage("§8[§cAuraMobShield§8] §aShield '" + id + "' is now " + (updated.enabled() ? "§aENABLED" : "§cDISABLED") + "§a.");
            }
            case "inspect" -> {
                if (!(sender instanceof Player player)) {
                    sender.sendMessage("§cOnly players can run this command.");
                    return true;
                }

                Entity target = null;
                // First choice is the entity under the crosshair: a ray from the eyes reaching 6
                // blocks, widened by 0.3 around each hitbox, that skips the sender's own body.
                RayTraceResult result = player.getWorld().rayTraceEntities(
                        player.getEyeLocation(),
                        player.getEyeLocation().getDirection(),
                        6.0,
                        0.3,
                        entity -> !entity.equals(player)
                );
                if (result != null) {
                    target = result.getHitEntity();
                }

                // Fallback when the ray misses: the closest entity in a 3-block box around the
                // player's feet.
                if (target == null) {
                    // Starting the best distance at 3 squared drops the box corners: an entity
                    // offset by (2, 2, 2) has distSq 12, above 9, and is never chosen, while one
                    // at (2, 0, 2) with 8 is.
                    double bestDistSq = 3.0 * 3.0;
                    for (Entity nearby : player.getWorld().getNearbyEntities(player.getLocation(), 3.0, 3.0, 3.0)) {
                        if (nearby.equals(player)) continue;
                        double distSq = nearby.getLocation().distanceSquared(player.getLocation());
                        // Strict less-than keeps the first of two equally distant entities.
                        if (distSq < bestDistSq) {
                            bestDistSq = distSq;
                            target = nearby;
                        }
                    }
                }

                if (target == null) {
                    player.sendMessage("§8[§cAuraMobShield§8] §7No nearby non-player entity found within 6 blocks (aim) or 3 blocks.");
                    return true;
                }

                player.sendMessage("§8=== §cEntity Shield Inspector §8===");
                player.sendMessage("§7Type: §e" + target.getType().name());
                
                // The custom name is an Adventure Component, so it is flattened to unformatted
                // plain text for the legacy-colour chat line.
                Component customName = target.customName();
                if (customName != null) {
                    String plainName = PlainTextComponentSerializer.plainText().serialize(customName);
                    player.sendMessage("§7Custom Name: §f" + plainName);
                } else {
                    player.sendMessage("§7Custom Name: §8<none>");
                }

                // The pattern matches make both flags false for entities that are not Tameable or
                // LivingEntity, instead of failing on a cast.
                boolean tamed = target instanceof Tameable tame && tame.isTamed();
                boolean leashed = target instanceof LivingEntity living && living.isLeashed();
                player.sendMessage("§7Tamed: " + (tamed ? "§aYes" : "§7No") + " §8| §7Leashed: " + (leashed ? "§aYes" : "§7No"));

                // Persistent data entries are read through ShieldManager and printed one per line
                // after a count.
                List<String> pdcEntries = shieldManager.getPdcEntries(target);
                if (pdcEntries.isEmpty()) {
                    player.sendMessage("§7PDC Tags: §8<none>");
                } else {
                    player.sendMessage("§7PDC Tags (§e" + pdcEntries.size() + "§7):");
                    for (String entry : pdcEntries) {
                        player.sendMessage(" §8- §b" + entry);
                    }
                }
            }
            // Unknown subcommands fall back to help; every path through the switch ends by
            // returning true.
            default -> sendHelp(sender);
        }
        return true;
    }

    /**
     * Lists every subcommand except the delete alias; keep it in step with the switch above.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage("§8=== §cAuraMobShield Admin Commands §8===");
        sender.sendMessage("§e/aurashield list §7- View all shields");
        sender.sendMessage("§e/aurashield create <id> <radius> §7- Create a shield at your position");
        sender.sendMessage("§e/aurashield whitelist <add|remove> <id> <entityType> §7- Add/Remove Entity to a shield whitelist");
        sender.sendMessage("§e/aurashield remove <id> §7- Delete a shield");
        sender.sendMessage("§e/aurashield toggle <id> §7- Enable/disable a shield");
        sender.sendMessage("§e/aurashield inspect §7- Inspect nearest entity's type, name, and PDC tags");
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, String[] args) {
        if (args.length == 1) {
            // First-argument suggestions are returned whole, not filtered by what the sender has
            // typed so far.
            return List.of("list", "create", "remove", "toggle", "whitelist", "inspect");
        }
        // For remove and toggle, the second argument is a shield id, taken from the keys of the
        // active map and copied into a new list.
        if (args.length == 2 && (args[0].equalsIgnoreCase("remove") || args[0].equalsIgnoreCase("toggle"))) {
            return new ArrayList<>(shieldManager.getActiveShields().keySet());
        }
        if (args[0].equalsIgnoreCase("whitelist")) {
            if (args.length == 2) {
                return List.of("add", "remove");
            }
            if (args.length == 3) {
                return new ArrayList<>(shieldManager.getActiveShields().keySet());
            }
            if (args.length == 4) {
                // Only the entity-type argument is filtered: the partial text is uppercased and
                // matched as a prefix against enum names, then sorted alphabetically, so co keeps
                // only names starting with CO.
                String prefix = args[3].toUpperCase();
                List<String> matches = new ArrayList<>();
                for (EntityType type : EntityType.values()) {
                    if (type.name().startsWith(prefix)) {
                        matches.add(type.name());
                    }
                }
                matches.sort(String::compareTo);
                return matches;
            }
        }
        // Any other position gets an empty list, so no suggestions are offered.
        return List.of();
    }
}
