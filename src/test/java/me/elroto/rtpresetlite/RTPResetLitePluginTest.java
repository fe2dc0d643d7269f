/*
 * Drives the lite plugin through the stub server: each test loads it into a temporary plugins
 * folder with its own PluginManager, then fires block events and commands and checks block types,
 * sender messages and config.yml. Blocks sit at y 63, which the stub world reads as STONE until
 * set. Restores are checked by unloading chunk (0,0), which covers x and z 0 to 15, so a block at
 * x 20, in chunk (1,0), must stay as it was left.
 */
package me.elroto.rtpresetlite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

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
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RTPResetLitePluginTest {
    /**
     * A new empty folder for each test, used as the plugins folder, so each plugin's data folder
     * is plugins/<name>.
     */
    @TempDir
    Path plugins;
    private final PluginManager manager = new PluginManager();
    private final World world = new World("World");

    /**
     * The parent loader lets the plugin share the stub Bukkit classes; findResource searches only
     * the given URL, so each call reads that folder's own plugin.yml. The manager is set first so
     * that Bukkit.getPluginManager inside onEnable reaches it.
     */
    private JavaPlugin load(URL folder) throws Exception {
        Bukkit.setPluginManager(manager);
        return manager.load(new URLClassLoader(new URL[] {folder}, getClass().getClassLoader()), plugins.toFile());
    }

    private JavaPlugin load() throws Exception {
        return load(RTPResetLitePlugin.class.getProtectionDomain().getCodeSource().getLocation());
    }

    private Path config() {
        return plugins.resolve("RTPResetLite/config.yml");
    }

    private void writeConfig(String yaml) throws Exception {
        Files.createDirectories(config().getParent());
        Files.writeString(config(), yaml);
    }

    /**
     * The stub grants an op every permission, so admin decides every permission check; the list
     * holds only what this one command sent.
     */
    private List<String> run(boolean admin, String line) {
        CommandSender sender = new CommandSender(admin);
        manager.dispatch(sender, line);
        return sender.messages;
    }

    /**
     * The event fires while the block still reads STONE, and only then is AIR set, so a listener
     * sees the type from before the break.
     */
    private Block breakBlock(int x, int z) throws Exception {
        Block block = new Block(world, x, 63, z);
        manager.callEvent(new BlockBreakEvent(block));
        block.setType("AIR");
        return block;
    }

    private void unloadFirstChunk() throws Exception {
        manager.callEvent(new ChunkUnloadEvent(new Chunk(world, 0, 0)));
    }

    @Test
    void enableSavesDefaultConfigAndAnswersTheCommand() throws Exception {
        load();
        assertTrue(Files.readString(config()).contains("world-blacklist"));
        assertEquals("§6RTPReset Lite Status", run(true, "rtpresetlite").get(0));
    }

    @Test
    void fullVersionLoadedFirstDisablesLite() throws Exception {
        Path full = Files.createDirectory(plugins.resolve("full"));
        // A plain JavaPlugin named RTPReset, loaded before the lite plugin, which is then expected
        // to stay disabled, answer no command and record no break.
        Files.writeString(full.resolve("plugin.yml"), "name: RTPReset\nmain: " + JavaPlugin.class.getName());
        load(full.toUri().toURL());
        assertFalse(load().isEnabled());
        assertFalse(manager.dispatch(new CommandSender(true), "rtpresetlite status"));
        Block broken = breakBlock(2, 2);
        unloadFirstChunk();
        assertEquals("AIR", broken.getType());
    }

    @Test
    void changedBlocksComeBackWhenTheirChunkUnloads() throws Exception {
        load();
        // At y 64 the block reads AIR, so its place event records AIR and the STONE set afterwards
        // must be undone.
        Block placed = new Block(world, 1, 64, 1);
        manager.callEvent(new BlockPlaceEvent(placed.getState()));
        placed.setType("STONE");
        Block broken = breakBlock(2, 2);
        Block blasted = new Block(world, 3, 63, 3);
        manager.callEvent(new EntityExplodeEvent(new Location(world), List.of(blasted)));
        Block exploded = new Block(world, 4, 63, 4);
        manager.callEvent(new BlockExplodeEvent(exploded, List.of(exploded)));
        List.of(blasted, exploded).forEach(block -> block.setType("AIR"));
        Block elsewhere = breakBlock(20, 2);
        unloadFirstChunk();
        assertEquals(List.of("AIR", "STONE", "STONE", "STONE", "AIR"),
                List.of(placed, broken, blasted, exploded, elsewhere).stream().map(Block::getType).toList());
    }

    @Test
    void offOnAndToggleFollowInConfigAndOffDropsRecordsAndRecordsNothing() throws Exception {
        load();
        Block broken = breakBlock(2, 2);
        // Turning off is expected to drop the record at (2,2) and to ignore the break at (3,3), so
        // after turning on and one unload both blocks stay AIR.
        run(true, "rtpresetlite off");
        assertTrue(Files.readString(config()).contains("enabled: false"));
        Block brokenWhileOff = breakBlock(3, 3);
        assertEquals(List.of("§aRTPReset Lite is now enabled."), run(true, "rtpresetlite enable"));
        assertTrue(Files.readString(config()).contains("enabled: true"));
        unloadFirstChunk();
        assertEquals("AIR AIR", broken.getType() + " " + brokenWhileOff.getType());
        run(true, "rtpresetlite toggle");
        assertTrue(Files.readString(config()).contains("enabled: false"));
    }

    @Test
    void globalSwitchesOnlyOnAToggleWord() throws Exception {
        load();
        List<String> usage = List.of("§eUsage: /rtpresetlite global <on|off>");
        assertEquals(usage, run(true, "rtpresetlite global"));
        assertEquals(usage, run(true, "rtpresetlite global maybe"));
        // Disabled and Enabled count as toggle words, with case ignored.
        assertEquals(List.of("§cGlobal RTPReset Lite is now OFF."), run(true, "rtpresetlite global disabled"));
        assertTrue(Files.readString(config()).contains("enabled: false"));
        assertEquals(List.of("§aGlobal RTPReset Lite is now ON."), run(true, "rtpresetlite global Enabled"));
    }

    @Test
    void reloadAppliesBlacklistInOtherCaseAndKeepsTrackedChunks() throws Exception {
        load();
        breakBlock(2, 2);
        // WORLD must match the world named World despite the case; the chunk tracked before the
        // reload stays counted, and the break in chunk (1,0) after it is not recorded, giving 1.
        writeConfig("world-blacklist: [WORLD]\n");
        run(true, "rtpresetlite reload");
        breakBlock(20, 2);
        assertTrue(run(true, "rtpresetlite status").contains("§eTracked Chunks: §f1"));
    }

    @Test
    void statusShowsTrackedChunksAndBlacklist() throws Exception {
        // Only nether is expected in the status: the name lowercased and the empty entry left out.
        writeConfig("world-blacklist: [Nether, '']\n");
        load();
        breakBlock(2, 2);
        breakBlock(20, 2);
        List<String> status = run(true, "rtpresetlite");
        assertTrue(status.contains("§eTracked Chunks: §f2"));
        assertTrue(status.contains("§eBlacklisted Worlds: §fnether"));
    }

    @Test
    void upgradeShowsConfiguredUrlWithoutPermission() throws Exception {
        writeConfig("paid-version-url: https://example.test/full\n");
        load();
        assertTrue(run(false, "rtpresetlite upgrade").contains("§bhttps://example.test/full"));
    }

    @Test
    void fullOnlyWordsUnknownWordsAndNoPermission() throws Exception {
        load();
        assertEquals("§cThat feature is only available in RTPReset full version.", run(true, "rtpresetlite radius").get(0));
        assertEquals(List.of("§eUsage: /rtpresetlite <on|off|toggle|global|reload|status|upgrade>"),
                run(true, "rtpresetlite jump"));
        List<String> noPermission = List.of("§cYou do not have permission to use this command.");
        assertEquals(noPermission, run(false, "rtpresetlite"));
        assertEquals(noPermission, run(false, "rtpresetlite off"));
        // The denied off wrote nothing to the config.
        assertTrue(Files.readString(config()).contains("enabled: true"));
    }

    @Test
    void tabCompletesByPermissionAndPrefix() throws Exception {
        load();
        CommandSender admin = new CommandSender(true);
        CommandSender player = new CommandSender(false);
        // Split with limit -1 turns the trailing space into an empty last argument, which every
        // allowed word matches.
        assertEquals(List.of("on", "off", "toggle", "global", "reload", "status", "upgrade"),
                manager.tabComplete(admin, "rtpresetlite "));
        assertEquals(List.of("global"), manager.tabComplete(admin, "rtpresetlite G"));
        assertEquals(List.of("upgrade"), manager.tabComplete(player, "rtpresetlite "));
        assertEquals(List.of("on", "off"), manager.tabComplete(admin, "rtpresetlite global o"));
        assertEquals(List.of(), manager.tabComplete(player, "rtpresetlite global "));
    }

    @Test
    void onlyTheFirstStateIsRestoredAndOnlyOnce() throws Exception {
        load();
        Block block = breakBlock(2, 2);
        // The place and the second break at (2,63,2) must not replace the first record, STONE;
        // after one restore the record is gone, so the later DIRT stays.
        manager.callEvent(new BlockPlaceEvent(block.getState()));
        block.setType("DIRT");
        breakBlock(2, 2);
        unloadFirstChunk();
        assertEquals("STONE", block.getType());
        block.setType("DIRT");
        unloadFirstChunk();
        assertEquals("DIRT", block.getType());
    }
}
