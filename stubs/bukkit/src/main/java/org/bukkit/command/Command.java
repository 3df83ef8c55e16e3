// Stand-in for the Bukkit API: a command that the server knows, with its usage text.
package org.bukkit.command;

public abstract class Command {

    private final String usageMessage;

    protected Command(String usageMessage) {
        this.usageMessage = usageMessage;
    }

    public String getUsage() {
        return usageMessage;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
}
