/*
 * Builds the in-game guidebook and hands it to players. createGuideBook assembles a fresh written
 * book on every call: a name, a title, an author and ten styled pages, the first being a clickable
 * contents page that jumps to the others by page number. giveGuideBook calls it, puts the result
 * in the player's inventory, drops anything that does not fit at the player's feet, and then
 * confirms with a chat message. No state is kept between calls; every book is rebuilt from
 * scratch, so text changes in this class affect only books created after the change.
 */
package net.dorverio.auraserverqol;

import java.util.HashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

/**
 * Holds only static methods and has no fields, so callers use it without creating an instance.
 */
public class GuideBookManager {


    /**
     * Returns a new written book each time, and callers own the returned stack. If the item meta
     * cannot be obtained, the method returns a bare written book with no title, author or pages
     * instead of failing. All visible text and colours are fixed here; none of it comes from the
     * plugin config. Page order matters because the contents page links to pages by their 1-based
     * position in the order they are added below.
     */
    public static ItemStack createGuideBook() {
        // A written book, not a writable one, so players can read the pages but cannot edit them.
        ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
        // The cast relies on a written book's meta being a BookMeta. The meta is a separate object
        // that must be written back with setItemMeta before any of the changes below appear on the
        // item.
        BookMeta meta = (BookMeta) book.getItemMeta();

        // The null check guards the whole build, and setItemMeta sits inside it, so a missing meta
        // skips both the pages and the write-back.
        if (meta != null) {
            // Sets the name shown on the item in inventories and tooltips, which is separate from
            // the book's title set next.
            meta.displayName(Component.text("AuraServerQoL Player Guidebook", NamedTextColor.GOLD, TextDecoration.BOLD));

            // The book title uses the same gold bold text as the display name, so both read the
            // same wherever the book is shown.
            meta.title(Component.text("AuraServerQoL Player Guidebook", NamedTextColor.GOLD, TextDecoration.BOLD));
            // The author line is plain dark grey. On each page that follows, the root heading is
            // bold and every appended child inherits the root's style, so child text turns bold
            // off explicitly. On the contents page, each entry also turns underlining off and
            // carries a changePage target and hover text. Because sorting spans pages 2 and 3, the
            // next entry targets page 4, and each later entry is one higher, up to page 10 for
            // commands.
            meta.author(Component.text("AuraServerQoL", NamedTextColor.DARK_GRAY));

            // PAGE 1: Contents Menu
            Component page1 = Component.text("Aura Guide\n", NamedTextColor.GOLD, TextDecoration.BOLD)
                    .append(Component.text("Contents:\n\n", NamedTextColor.DARK_BLUE, TextDecoration.BOLD))
                    .append(Component.text("• Container Sorting", NamedTextColor.DARK_GREEN)
                            .decoration(TextDecoration.BOLD, false)
                            .decoration(TextDecoration.UNDERLINED, false)
                            .clickEvent(ClickEvent.changePage(2)) // Jumps to page 2
                            .hoverEvent(HoverEvent.showText(Component.text("Go to Container Sorting", NamedTextColor.GRAY))))
                    .append(Component.text("\n"))
                    .append(Component.text("• Item Salvage", NamedTextColor.DARK_GREEN)
                            .decoration(TextDecoration.BOLD, false)
                            .decoration(TextDecoration.UNDERLINED, false)
                            .clickEvent(ClickEvent.changePage(4)) // Jumps to page 4
                            .hoverEvent(HoverEvent.showText(Component.text("Go to Item Salvage", NamedTextColor.GRAY))))
                    .append(Component.text("\n"))
                    .append(Component.text("• Item Disposal", NamedTextColor.DARK_GREEN)
                            .decoration(TextDecoration.BOLD, false)
                            .decoration(TextDecoration.UNDERLINED, false)
                            .clickEvent(ClickEvent.changePage(5)) // Jumps to page 5
                            .hoverEvent(HoverEvent.showText(Component.text("Go to Item Disposal", NamedTextColor.GRAY))))
                    .append(Component.text("\n"))
                    .append(Component.text("• Ambient Lighting", NamedTextColor.DARK_GREEN)
                            .decoration(TextDecoration.BOLD, false)
                            .decoration(TextDecoration.UNDERLINED, false)
                            .clickEvent(ClickEvent.changePage(6)) // Jumps to page 6
                            .hoverEvent(HoverEvent.showText(Component.text("Go to Ambient Lighting", NamedTextColor.GRAY))))
                    .append(Component.text("\n"))
                    .append(Component.text("• Auto Tool Replace", NamedTextColor.DARK_GREEN)
                            .decoration(TextDecoration.BOLD, false)
                            .decoration(TextDecoration.UNDERLINED, false)
                            .clickEvent(ClickEvent.changePage(7)) // Jumps to page 7
                            .hoverEvent(HoverEvent.showText(Component.text("Go to Auto Tool Replace", NamedTextColor.GRAY))))
                    .append(Component.text("\n"))
                    .append(Component.text("• Boats", NamedTextColor.DARK_GREEN)
                            .decoration(TextDecoration.BOLD, false)
                            .decoration(TextDecoration.UNDERLINED, false)
                            .clickEvent(ClickEvent.changePage(8)) // Jumps to page 8
                            .hoverEvent(HoverEvent.showText(Component.text("Go to Boats", NamedTextColor.GRAY))))
                    .append(Component.text("\n"))
                    .append(Component.text("• Auto Replanting", NamedTextColor.DARK_GREEN)
                            .decoration(TextDecoration.BOLD, false)
                            .decoration(TextDecoration.UNDERLINED, false)
                            .clickEvent(ClickEvent.changePage(9)) // Jumps to page 9
                            .hoverEvent(HoverEvent.showText(Component.text("Go to Auto Replanting", NamedTextColor.GRAY))))
                    .append(Component.text("\n"))
                    .append(Component.text("• Commands", NamedTextColor.DARK_GREEN)
                            .decoration(TextDecoration.BOLD, false)
                            .decoration(TextDecoration.UNDERLINED, false)
                            .clickEvent(ClickEvent.changePage(10)) // Jumps to page 10
                            .hoverEvent(HoverEvent.showText(Component.text("Go to Commands", NamedTextColor.GRAY))));

            // PAGE 2
            Component page2 = Component.text("Inventory Sorting\n\n", NamedTextColor.DARK_BLUE, TextDecoration.BOLD)
                    .append(Component.text("When you open any valid ", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("container (Chest, Barrel, ", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("Shulker Box), a sort button ", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("appears in the bottom slot.\n", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("Click it to instantly sort ", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("items by category!", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false));

            // PAGE 3
            Component page3 = Component.text("Inventory Sorting\n\n", NamedTextColor.DARK_BLUE, TextDecoration.BOLD)
                    .append(Component.text("Items can be placed over ", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("the button safely without ", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("losing inventory slots.\n\n", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("Toggle individually using: ", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("/aurasort", NamedTextColor.DARK_GREEN, TextDecoration.BOLD));

            // PAGE 4
            Component page4 = Component.text("Salvage Station\n\n", NamedTextColor.DARK_BLUE, TextDecoration.BOLD)
                    .append(Component.text("Sneak and right-click any ", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("Grindstone to open up ", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("the Salvage Station.\n", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("Place item in the left ", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("slot and check preview ", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("before confirming.", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false));

            // PAGE 5
            Component page5 = Component.text("Portable Disposal\n", NamedTextColor.DARK_BLUE, TextDecoration.BOLD)
                    .append(Component.text("Right-click a Lava Bucket ", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("or type ", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("/auradisposal ", NamedTextColor.DARK_GREEN).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("(with a lava bucket) to open disposal.\n\n", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("Close window to destroy items permanently.\n", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("Warning: Irrecoverable!", NamedTextColor.RED).decoration(TextDecoration.BOLD, false));

            // PAGE 6
            Component page6 = Component.text("Dynamic Lighting\n\n", NamedTextColor.DARK_BLUE, TextDecoration.BOLD)
                    .append(Component.text("Holding a light source ", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("(torch, lantern, etc.) in ", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("your hand or off-hand will ", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("illuminate dark areas.\n", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("Toggle using /auralights", NamedTextColor.DARK_GREEN).decoration(TextDecoration.BOLD, false));

            // PAGE 7
            Component page7 = Component.text("Auto Tool Break\n\n", NamedTextColor.DARK_BLUE, TextDecoration.BOLD)
                    .append(Component.text("When a tool breaks, a ", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("replacement from your ", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("inventory moves instantly ", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("to your active hotbar.\n", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("Toggle using ", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("/auratoolbreak", NamedTextColor.DARK_GREEN).decoration(TextDecoration.BOLD, false));

            // PAGE 8
            Component page8 = Component.text("Boat Jumping\n\n", NamedTextColor.DARK_BLUE, TextDecoration.BOLD)
                    .append(Component.text("Boats will automatically ", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("hurdle obstacles in the ", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("water or shore edge.\n", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("Press the Swap Hands key ", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("(F) to jump in boats.", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false));

            // PAGE 9
            Component page9 = Component.text("Crop Replanting\n\n", NamedTextColor.DARK_BLUE, TextDecoration.BOLD)
                    .append(Component.text("Right-clicking a fully ", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("grown crop while holding ", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("matching seeds will instantly ", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("harvest and automatically ", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("replant for you.", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false));

            // PAGE 10
            Component page10 = Component.text("Commands\n", NamedTextColor.DARK_BLUE, TextDecoration.BOLD)
                    .append(Component.text("/aurabook\n", NamedTextColor.DARK_GREEN).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("Get guidebook.\n", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("/auralights\n", NamedTextColor.DARK_GREEN).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("Toggle lighting.\n", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("/auratoolbreak\n", NamedTextColor.DARK_GREEN).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("Toggle tool break\n", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("/aurasort\n", NamedTextColor.DARK_GREEN).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("Toggle container sorting.\n", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("/auradisposal\n", NamedTextColor.DARK_GREEN).decoration(TextDecoration.BOLD, false))
                    .append(Component.text("Open item disposal.", NamedTextColor.DARK_GRAY).decoration(TextDecoration.BOLD, false));

            // APPLY ALL PAGES IN ONE LINE (Total: 10 Pages)
            meta.addPages(page1, page2, page3, page4, page5, page6, page7, page8, page9, page10);

            // Written back only after all ten pages are added, so the item gets the complete page
            // set in one step. If a page is added, removed or reordered above, each changePage
            // number on the contents page must be updated to match. Otherwise the links land on
            // the wrong topic or on a page that does not exist. The page headings and the contents
            // labels differ in wording, for example Dynamic Lighting against Ambient Lighting, so
            // match links by position, not by heading text.
            book.setItemMeta(meta);
        }

        // Reached whether or not the meta was available, so the caller always gets a non-null
        // book.
        return book;
    }

    /**
     * Gives the player a freshly built guidebook and always tells them so, even when the book had
     * to be dropped on the ground.
     */
    public static void giveGuideBook(Player player) {
        // A new copy is built per call, so giving a book never hands out a stack that another
        // player already holds.
        ItemStack book = createGuideBook();

        // addItem returns a map of the stacks that could not be placed, keyed by their argument
        // index. It is empty when the book fitted, so a full inventory leaves the book in this map
        // instead of losing it.
        HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(book);

        // With a single book, this loop runs at most once, dropping the book only when the
        // inventory had no room.
        for (ItemStack drop : leftover.values()) {
            // The book is dropped at the player's current location, so a player with a full
            // inventory can pick it up straight away.
            player.getWorld().dropItemNaturally(player.getLocation(), drop);
        }

        // Sent after any drop, so the message appears whether the book went to the inventory or
        // the ground.
        player.sendMessage(Component.text("You have received the AuraServerQoL Guidebook!", NamedTextColor.GREEN));
    }
}
