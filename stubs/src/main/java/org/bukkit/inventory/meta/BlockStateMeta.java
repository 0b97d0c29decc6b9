/* Stand-in for Paper's BlockStateMeta: the block state an item carries, such as a shulker box's contents. */
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.block.StandInBlockState;

public class BlockStateMeta extends ItemMeta {
    private BlockState state;

    public BlockStateMeta(Material type) {
        state = StandInBlockState.of(type, null);
    }

    public BlockState getBlockState() { return state; }
    public void setBlockState(BlockState state) { this.state = state; }

    @Override
    protected List<Object> contents() {
        List<Object> all = super.contents();
        all.add(state);
        return all;
    }
}
