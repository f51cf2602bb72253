// Stand-in for brigadier's CommandContext: carries the source that ran the command.
package com.mojang.brigadier.context;

public final class CommandContext<S> {
    private final S source;

    public CommandContext(S source) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }
}
