/* Stand-in for Paper's BookMeta: a book's title, author and pages. */
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.kyori.adventure.text.Component;

public class BookMeta extends ItemMeta {
    private Component title, author;
    private List<Component> pages = new ArrayList<>();

    public Component title() { return title; }
    public Component author() { return author; }
    public List<Component> pages() { return new ArrayList<>(pages); }

    public BookMeta title(Component title) {
        this.title = title;
        return this;
    }

    public BookMeta author(Component author) {
        this.author = author;
        return this;
    }

    public void addPages(Component... added) {
        pages.addAll(Arrays.asList(added));
    }

    @Override
    protected List<Object> contents() {
        List<Object> all = super.contents();
        all.addAll(Arrays.asList(title, author, pages));
        return all;
    }

    @Override
    public BookMeta clone() {
        BookMeta copy = (BookMeta) super.clone();
        copy.pages = new ArrayList<>(pages);
        return copy;
    }
}
