// A stand-in for the server's mark on a class with event handlers.
package org.bukkit.event;

public interface Listener {
}
