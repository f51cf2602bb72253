// Stand-in for brigadier's LiteralArgumentBuilder: one literal word, its sub-commands and its command.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

import java.util.HashMap;
import java.util.Map;

public final class LiteralArgumentBuilder<S> {
    private final String literal;
    private final Map<String, LiteralArgumentBuilder<S>> children = new HashMap<>();
    private Command<S> command;

    public LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> child) {
        // A repeated literal replaces the earlier child here, while brigadier merges it into the
        // existing node.
        children.put(child.literal, child);
        return this;
    }

    public LiteralArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    public LiteralArgumentBuilder<S> child(String word) {
        return children.get(word);
    }

    public Command<S> getCommand() {
        return command;
    }
}
