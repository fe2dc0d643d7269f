// A stand-in for a block state: a snapshot of the block's type when it was taken.
package org.bukkit.block;

import org.bukkit.World;

public class BlockState {
    private final Block block;
    private final String type;

    public BlockState(Block block, String type) {
        this.block = block;
        this.type = type;
    }

    public World getWorld() {
        return block.getWorld();
    }

    public Block getBlock() {
        return block;
    }

    /** The stand-in has no physics. */
    public boolean update(boolean force, boolean applyPhysics) {
        block.setType(type);
        return true;
    }
}
