// A stand-in for a command sender: it keeps the messages sent to it; an op has every permission.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public class CommandSender {
    public final List<String> messages = new ArrayList<>();
    private final boolean op;

    public CommandSender(boolean op) {
        this.op = op;
    }

    public void sendMessage(String message) {
        messages.add(message);
    }

    public boolean hasPermission(String permission) {
        return op;
    }
}
