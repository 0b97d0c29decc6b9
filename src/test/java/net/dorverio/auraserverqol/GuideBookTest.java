/*
 * Checks /aurabook: a player receives a written guidebook in the inventory, or dropped at their
 * position when the inventory is full, and the console is refused. checkBook checks title, display
 * name, author, the count of ten pages, and the page links on the first page.
 */
package net.dorverio.auraserverqol;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.junit.jupiter.api.Test;

class GuideBookTest extends ServerHarness {

    private static final String GIVEN = "You have received the AuraServerQoL Guidebook!";

    private static void checkBook(ItemStack book) {
        assertEquals(Material.WRITTEN_BOOK, book.getType());
        BookMeta meta = (BookMeta) book.getItemMeta();
        assertEquals("AuraServerQoL Player Guidebook", plain(meta.title()));
        assertEquals("AuraServerQoL Player Guidebook", plain(meta.displayName()));
        assertEquals("AuraServerQoL", plain(meta.author()));
        assertEquals(10, meta.pages().size());
        // Collects, in order, the CHANGE_PAGE targets among the children of page one. The expected
        // list has no "3", so page 3 is not linked from the contents.
        List<String> targets = meta.pages().get(0).children().stream().map(Component::clickEvent)
                .filter(c -> c != null && c.action() == ClickEvent.Action.CHANGE_PAGE).map(ClickEvent::value).toList();
        assertEquals(List.of("2", "4", "5", "6", "7", "8", "9", "10"), targets);
    }

    @Test
    void aurabookGivesTheGuidebookToPlayersOnly() throws Exception {
        enable();
        Player player = join("Alex", 0.5, 64, 0.5);
        server.dispatch(player, "/aurabook");
        // With an empty inventory, the book lands in slot 0.
        checkBook(player.getInventory().getItem(0));
        assertEquals(GIVEN, last(player.messages));

        server.dispatch(server.console, "/aurabook");
        assertEquals("Only players can use this command.", last(server.console.messages));
    }

    @Test
    void aFullInventoryGetsTheBookAtThePlayersFeet() throws Exception {
        enable();
        Player player = join("Alex", 3.5, 64, 7.5);
        // Slots 0 to 35 are filled with full stone stacks, leaving no room. The book becomes one
        // item entity at the exact position the player joined at, (3.5, 64, 7.5).
        for (int i = 0; i < 36; i++) player.getInventory().setItem(i, new ItemStack(Material.STONE, 64));
        server.dispatch(player, "/aurabook");
        List<Item> items = world.getEntities().stream().filter(e -> e instanceof Item).map(e -> (Item) e).toList();
        assertEquals(1, items.size());
        checkBook(items.get(0).getItemStack());
        assertEquals(new Location(world, 3.5, 64, 7.5), items.get(0).getLocation());
        assertEquals(GIVEN, last(player.messages));
    }
}
