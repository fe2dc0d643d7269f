// A stand-in for a plugin as the server sees it.
package org.bukkit.plugin;

public interface Plugin {
    boolean isEnabled();
}
