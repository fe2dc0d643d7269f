// A stand-in for a server world: a name, a UUID and the type of each block that was set.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class World {
    /** Block types by [x, y, z]; see Block.getType for a block never set. */
    public final Map<List<Integer>, String> types = new HashMap<>();
    private final String name;
    private final UUID uid = UUID.randomUUID();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public UUID getUID() {
        return uid;
    }
}
