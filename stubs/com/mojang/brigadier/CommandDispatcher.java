// Stand-in for brigadier's CommandDispatcher: registers literal trees and runs typed input through them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

public final class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = new LiteralArgumentBuilder<>("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Walks the words of the input; an unknown or incomplete command throws. */
    public int execute(String input, S source) {
        LiteralArgumentBuilder<S> node = root;
        for (String word : input.trim().split("\\s+")) {
            node = node.child(word);
            if (node == null) throw new IllegalArgumentException("Unknown command: " + input);
        }
        if (node.getCommand() == null) throw new IllegalArgumentException("Incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source));
    }
}
