// A stand-in for a block of a world at x, y, z.
package org.bukkit.block;

import java.util.List;

import org.bukkit.Chunk;
import org.bukkit.World;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Chunk getChunk() {
        return new Chunk(world, x >> 4, z >> 4);
    }

    public BlockState getState() {
        return new BlockState(this, getType());
    }

    /**
     * Unset blocks read STONE below y 64 and AIR otherwise; Bukkit reads the world's real
     * Material.
     */
    public String getType() {
        return world.types.getOrDefault(List.of(x, y, z), y < 64 ? "STONE" : "AIR");
    }

    public void setType(String type) {
        world.types.put(List.of(x, y, z), type);
    }
}
