// Stand-in for brigadier's Command: the code run when a typed command matches.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

@FunctionalInterface
public interface Command<S> {
    int run(CommandContext<S> context);
}
