/*
 * Tracks the original state of blocks changed by placing, breaking or explosions in worlds that
 * are not blacklisted, and writes those states back when their chunk unloads, so edited chunks
 * revert. Each event handler passes states to recordBlockState, which files them by chunk and then
 * by block position and keeps only the first state seen for each position. onChunkUnload takes a
 * chunk's map out of the store and restores every state in it. One admin command switches the
 * shared active flag, which is saved as "enabled" in the config, and can also reload the config,
 * report status and offer completions. Turning the flag off clears pending changes without
 * restoring them.
 */
package me.elroto.rtpresetlite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class RTPResetLitePlugin extends JavaPlugin implements Listener, TabExecutor {
    /**
     * Outer key is the chunk and inner key the block position; each value is the state captured
     * before the first change there. Entries last until their chunk unloads or the plugin is
     * switched off.
     */
    private final Map<ChunkKey, Map<BlockKey, BlockState>> changes = new HashMap<>();
    /**
     * Follows the "enabled" config key; while false, the handlers neither record nor restore
     * anything.
     */
    private boolean active;
    private String paidVersionUrl;
    /**
     * Holds lower-cased world names, so matching ignores case.
     */
    private Set<String> worldBlacklist;

    @Override
    public void onEnable() {
        // If another plugin under that name is already enabled, this one disables itself and
        // returns before any listener or command is registered.
        Plugin fullPlugin = Bukkit.getPluginManager().getPlugin("RTPReset");
        if (fullPlugin != null && fullPlugin.isEnabled()) {
            getLogger().warning("RTPReset full version is installed. Disabling RTPResetLite.");
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        // The config is loaded before events are registered, so no handler can run while the
        // blacklist is still unset.
        saveDefaultConfig();
        loadConfigValues();
        Bukkit.getPluginManager().registerEvents(this, this);
        // requireNonNull makes enabling fail if the command is not declared for this plugin.
        Objects.requireNonNull(getCommand("rtpresetlite")).setExecutor(this);
        Objects.requireNonNull(getCommand("rtpresetlite")).setTabCompleter(this);
    }

    private void loadConfigValues() {
        this.active = getConfig().getBoolean("enabled", true);
        this.paidVersionUrl = getConfig().getString(
                "paid-version-url",
                "https://shop.example/resources/full-version/"
        );
        // A fresh set is built on every call, so a reload fully replaces the old blacklist; blank
        // entries are skipped and "World_Nether" is stored as "world_nether".
        this.worldBlacklist = new HashSet<>();
        for (String worldName : getConfig().getStringList("world-blacklist")) {
            if (worldName != null && !worldName.isBlank()) {
                worldBlacklist.add(worldName.toLowerCase(Locale.ROOT));
            }
        }
    }

    /**
     * A null world counts as disabled, so callers need not check for null themselves.
     */
    private boolean isWorldEnabled(World world) {
        if (world == null) {
            return false;
        }
        return !worldBlacklist.contains(world.getName().toLowerCase(Locale.ROOT));
    }

    private void recordBlockState(BlockState state) {
        if (!active || state == null) {
            return;
        }

        World world = state.getWorld();
        if (world == null) {
            return;
        }
        if (!isWorldEnabled(world)) {
            return;
        }

        // The chunk comes from the block itself. A block at x=35, z=-3 lies in chunk x=2, z=-1
        // (35>>4=2, -3>>4=-1), which matches the key that onChunkUnload later builds.
        Block block = state.getBlock();
        Chunk chunk = block.getChunk();
        ChunkKey chunkKey = new ChunkKey(world.getUID(), chunk.getX(), chunk.getZ());
        Map<BlockKey, BlockState> chunkChanges = changes.computeIfAbsent(chunkKey, key -> new HashMap<>());
        BlockKey blockKey = new BlockKey(block.getX(), block.getY(), block.getZ());
        // Only the first recorded state (the original block) is kept
        chunkChanges.putIfAbsent(blockKey, state);
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        // The replaced state is what existed before placement, such as air or water, and that is
        // what will be written back.
        recordBlockState(event.getBlockReplacedState());
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        // The state is read while the block still exists, and ignoreCancelled keeps cancelled
        // breaks out of the store.
        recordBlockState(event.getBlock().getState());
    }

    @EventHandler(ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        // These checks repeat the ones inside recordBlockState, but running them once here avoids
        // walking the whole block list for nothing.
        if (!active) {
            return;
        }
        World world = event.getLocation().getWorld();
        if (world == null || !isWorldEnabled(world)) {
            return;
        }
        // blockList holds the blocks the explosion will destroy, and each one is captured before
        // it is removed.
        for (Block block : event.blockList()) {
            recordBlockState(block.getState());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        if (!active) {
            return;
        }
        World world = event.getBlock().getWorld();
        if (world == null || !isWorldEnabled(world)) {
            return;
        }
        for (Block block : event.blockList()) {
            recordBlockState(block.getState());
        }
    }

    @EventHandler
    public void onChunkUnload(ChunkUnloadEvent event) {
        if (!active) {
            return;
        }

        World world = event.getWorld();
        if (!isWorldEnabled(world)) {
            return;
        }

        Chunk chunk = event.getChunk();
        ChunkKey chunkKey = new ChunkKey(world.getUID(), chunk.getX(), chunk.getZ());
        // Removing the entry means each chunk is restored only once, and a chunk that loads again
        // starts with nothing tracked.
        Map<BlockKey, BlockState> chunkChanges = changes.remove(chunkKey);
        if (chunkChanges == null || chunkChanges.isEmpty()) {
            return;
        }

        // Restore the original blocks of this chunk as it unloads
        for (BlockState state : chunkChanges.values()) {
            // force=true applies the saved state even if the block's type has changed since;
            // applyPhysics=false stops neighbours from updating or dropping while the chunk
            // unloads.
            state.update(true, false);
        }
    }

    /**
     * Any word not listed returns false, so callers first check the word with isToggleWord so that
     * a typo does not quietly switch the plugin off.
     */
    private boolean parseToggle(String value) {
        String lower = value.toLowerCase(Locale.ROOT);
        return lower.equals("on")
                || lower.equals("enable")
                || lower.equals("enabled")
                || lower.equals("true");
    }

    private boolean isToggleWord(String value) {
        String lower = value.toLowerCase(Locale.ROOT);
        return lower.equals("on")
                || lower.equals("off")
                || lower.equals("enable")
                || lower.equals("disable")
                || lower.equals("enabled")
                || lower.equals("disabled")
                || lower.equals("true")
                || lower.equals("false");
    }

    private void sendStatus(CommandSender sender) {
        sender.sendMessage("§6RTPReset Lite Status");
        sender.sendMessage("§eGlobal: " + (active ? "§aON" : "§cOFF"));
        sender.sendMessage("§eMode: §fLite simple reset");
        // Counts chunks with at least one recorded block, because recordBlockState adds a block
        // right after it creates each chunk map.
        sender.sendMessage("§eTracked Chunks: §f" + changes.size());
        if (!worldBlacklist.isEmpty()) {
            sender.sendMessage("§eBlacklisted Worlds: §f" + String.join(", ", worldBlacklist));
        }
        sender.sendMessage("§7Use §f/rtpresetlite upgrade §7for radius mode, bypass players, and full controls.");
    }

    private void sendUpgrade(CommandSender sender) {
        sender.sendMessage("§6RTPReset Full Version");
        sender.sendMessage("§eLite includes simple automatic chunk reset.");
        sender.sendMessage("§eFull version adds radius mode, bypass players, saved bypasses, full controls, and support.");
        sender.sendMessage("§b" + paidVersionUrl);
    }

    /**
     * onCommand calls this only when args is not empty, so args[0] exists. It always returns true,
     * so Bukkit never prints its own usage text.
     */
    private boolean handleAdminCommand(CommandSender sender, String label, String[] args) {
        if (!sender.hasPermission("rtpresetlite.admin")) {
            sender.sendMessage("§cYou do not have permission to use this command.");
            return true;
        }

        String sub = args[0].toLowerCase(Locale.ROOT);
        if (sub.equals("on") || sub.equals("enable")) {
            this.active = true;
            getConfig().set("enabled", true);
            saveConfig();
            sender.sendMessage("§aRTPReset Lite is now enabled.");
            return true;
        }

        // Clearing without restoring leaves every tracked chunk with its current blocks for good.
        if (sub.equals("off") || sub.equals("disable")) {
            this.active = false;
            getConfig().set("enabled", false);
            saveConfig();
            changes.clear();
            sender.sendMessage("§cRTPReset Lite is now disabled.");
            return true;
        }

        if (sub.equals("toggle")) {
            this.active = !active;
            getConfig().set("enabled", active);
            saveConfig();
            // Pending changes are dropped only when the flag ends up off.
            if (!active) {
                changes.clear();
            }
            sender.sendMessage(active ? "§aRTPReset Lite is now enabled." : "§cRTPReset Lite is now disabled.");
            return true;
        }

        if (sub.equals("global")) {
            // Missing or unknown words get the usage message and leave the flag unchanged.
            if (args.length < 2 || !isToggleWord(args[1])) {
                sender.sendMessage("§eUsage: /" + label + " global <on|off>");
                return true;
            }
            this.active = parseToggle(args[1]);
            getConfig().set("enabled", active);
            saveConfig();
            if (!active) {
                changes.clear();
            }
            sender.sendMessage(active ? "§aGlobal RTPReset Lite is now ON." : "§cGlobal RTPReset Lite is now OFF.");
            return true;
        }

        if (sub.equals("reload")) {
            // Reloading reads "enabled" again as well, so the active flag follows the file;
            // already tracked changes are kept.
            reloadConfig();
            loadConfigValues();
            sender.sendMessage("§aRTPReset Lite config reloaded.");
            return true;
        }

        if (sub.equals("status")) {
            sendStatus(sender);
            return true;
        }

        if (sub.equals("buy") || sub.equals("upgrade") || sub.equals("full")) {
            sendUpgrade(sender);
            return true;
        }

        // These words are recognised only to answer with a message; nothing changes.
        if (sub.equals("mode") || sub.equals("radius") || sub.equals("bypass")) {
            sender.sendMessage("§cThat feature is only available in RTPReset full version.");
            sender.sendMessage("§eUse §f/" + label + " upgrade §eto view the full version.");
            return true;
        }

        sender.sendMessage("§eUsage: /" + label + " <on|off|toggle|global|reload|status|upgrade>");
        return true;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments, admins see the status and everyone else is refused.
        if (args.length == 0) {
            if (sender.hasPermission("rtpresetlite.admin")) {
                sendStatus(sender);
                return true;
            }
            sender.sendMessage("§cYou do not have permission to use this command.");
            return true;
        }

        String sub = args[0].toLowerCase(Locale.ROOT);
        // The upgrade information is checked before the permission test, so any sender can view
        // it.
        if (sub.equals("buy") || sub.equals("upgrade") || sub.equals("full")) {
            sendUpgrade(sender);
            return true;
        }

        return handleAdminCommand(sender, label, args);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            if (sender.hasPermission("rtpresetlite.admin")) {
                completions.add("on");
                completions.add("off");
                completions.add("toggle");
                completions.add("global");
                completions.add("reload");
                completions.add("status");
                completions.add("upgrade");
            } else {
                completions.add("upgrade");
            }
            return filterCompletions(completions, args[0]);
        }

        if (args[0].equalsIgnoreCase("global") && args.length == 2 && sender.hasPermission("rtpresetlite.admin")) {
            completions.add("on");
            completions.add("off");
            return filterCompletions(completions, args[1]);
        }

        return Collections.emptyList();
    }

    /**
     * Keeps the values that start with the typed token, ignoring case, so "T" keeps "toggle".
     */
    private List<String> filterCompletions(List<String> values, String token) {
        String lower = token.toLowerCase(Locale.ROOT);
        List<String> filtered = new ArrayList<>();
        for (String value : values) {
            if (value.toLowerCase(Locale.ROOT).startsWith(lower)) {
                filtered.add(value);
            }
        }
        return filtered;
    }

    /**
     * Equality on world id and chunk coordinates lets a newly built key find the entry stored by
     * an earlier event.
     */
    private static final class ChunkKey {
        private final UUID worldId;
        private final int x;
        private final int z;

        private ChunkKey(UUID worldId, int x, int z) {
            this.worldId = worldId;
            this.x = x;
            this.z = z;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ChunkKey)) {
                return false;
            }
            ChunkKey that = (ChunkKey) o;
            return x == that.x && z == that.z && worldId.equals(that.worldId);
        }

        @Override
        public int hashCode() {
            // Uses the same fields as equals, which HashMap lookups need.
            int result = worldId.hashCode();
            result = 31 * result + x;
            result = 31 * result + z;
            return result;
        }
    }

    /**
     * No world is stored, because each BlockKey lives only inside one chunk's map.
     */
    private static final class BlockKey {
        private final int x;
        private final int y;
        private final int z;

        private BlockKey(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof BlockKey)) {
                return false;
            }
            BlockKey that = (BlockKey) o;
            return x == that.x && y == that.y && z == that.z;
        }

        @Override
        public int hashCode() {
            int result = x;
            result = 31 * result + y;
            result = 31 * result + z;
            return result;
        }
    }
}
