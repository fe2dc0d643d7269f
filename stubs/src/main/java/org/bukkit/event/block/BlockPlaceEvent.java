// A stand-in for the server's event of a block being placed, with the state it replaces.
package org.bukkit.event.block;

import org.bukkit.block.BlockState;

public class BlockPlaceEvent {
    private final BlockState replacedState;

    public BlockPlaceEvent(BlockState replacedState) {
        this.replacedState = replacedState;
    }

    public BlockState getBlockReplacedState() {
        return replacedState;
    }
}
