// The stand-in server's console: it loads the plugin jars given, then runs one action a line from
// standard input and prints what comes back.
package standin;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.plugin.PluginManager;

public final class Console {
    private static final String USAGE = "[player] /<command> [args] | [player] tab /<command> [args]\n"
            + "place <world> <x> <y> <z> <type> | break|explode|blockexplode|block <world> <x> <y> <z>\n"
            + "unload <world> <chunkX> <chunkZ>";
    private static final Map<String, World> WORLDS = new HashMap<>();

    public static void main(String[] args) throws Exception {
        PluginManager manager = new PluginManager();
        Bukkit.setPluginManager(manager);
        for (String path : args) {
            File jar = new File(path).getAbsoluteFile();
            URL[] urls = {jar.toURI().toURL()};
            manager.load(new URLClassLoader(urls, Console.class.getClassLoader()), jar.getParentFile());
        }
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) {
            try {
                run(manager, in.nextLine());
            } catch (RuntimeException e) {
                System.out.println(USAGE);
            }
        }
    }

    private static void run(PluginManager manager, String line) throws ReflectiveOperationException {
        boolean player = line.startsWith("player ");
        // A player gets a sender denied every permission, unlike a Bukkit player, whose
        // permissions follow op status and grants.
        CommandSender sender = new CommandSender(!player);
        String action = player ? line.substring("player ".length()) : line;
        if (action.startsWith("tab /")) {
            System.out.println(String.join(" ", manager.tabComplete(sender, action.substring("tab /".length()))));
        } else if (action.startsWith("/")) {
            if (!manager.dispatch(sender, action.substring(1))) {
                System.out.println("Unknown command.");
            }
            sender.messages.forEach(System.out::println);
        } else {
            String[] words = action.split(" ");
            World world = WORLDS.computeIfAbsent(words[1], World::new);
            if (words[0].equals("unload")) {
                Chunk chunk = new Chunk(world, Integer.parseInt(words[2]), Integer.parseInt(words[3]));
                manager.callEvent(new ChunkUnloadEvent(chunk));
                return;
            }
            Block block = new Block(world,
                    Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
            switch (words[0]) {
                case "place" -> {
                    String type = words[5];
                    // The event fires before the new type is set, unlike Bukkit, which fires it
                    // with the block already placed.
                    manager.callEvent(new BlockPlaceEvent(block.getState()));
                    block.setType(type);
                }
                case "break" -> {
                    manager.callEvent(new BlockBreakEvent(block));
                    block.setType("AIR");
                }
                case "explode", "blockexplode" -> {
                    List<Block> blast = new ArrayList<>();
                    // The blast is always the 3x3x3 cube around the block, minus AIR, unlike a
                    // real explosion, whose reach depends on its power.
                    for (int i = 0; i < 27; i++) {
                        Block near = new Block(world,
                                block.getX() + i % 3 - 1, block.getY() + i / 3 % 3 - 1, block.getZ() + i / 9 - 1);
                        if (!near.getType().equals("AIR")) {
                            blast.add(near);
                        }
                    }
                    manager.callEvent(words[0].equals("explode")
                            ? new EntityExplodeEvent(new Location(world), blast) : new BlockExplodeEvent(block, blast));
                    blast.forEach(near -> near.setType("AIR"));
                }
                case "block" -> System.out.println(block.getType());
                default -> System.out.println(USAGE);
            }
        }
    }
}
