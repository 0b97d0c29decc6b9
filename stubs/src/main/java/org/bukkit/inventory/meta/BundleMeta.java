/* Stand-in for Paper's BundleMeta: the items inside a bundle. */
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public class BundleMeta extends ItemMeta {
    private List<ItemStack> items = new ArrayList<>();

    public List<ItemStack> getItems() { return new ArrayList<>(items); }
    /**
     * Air is accepted here, unlike Paper, which rejects air items.
     */
    public void addItem(ItemStack item) { items.add(item.clone()); }

    @Override
    protected List<Object> contents() {
        List<Object> all = super.contents();
        all.add(items);
        return all;
    }

    @Override
    public BundleMeta clone() {
        BundleMeta copy = (BundleMeta) super.clone();
        copy.items = new ArrayList<>(items);
        return copy;
    }
}
