// Stand-in for Minecraft's CommandSourceStack: who ran a command, and where its replies go.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

/**
 * Passes replies on as plain text and ignores broadcastToOps, which Minecraft uses to notify
 * operators.
 */
public final class CommandSourceStack {
    private final Entity entity;
    private final Consumer<String> output;

    public CommandSourceStack(Entity entity, Consumer<String> output) {
        this.entity = entity;
        this.output = output;
    }

    public Entity getEntity() {
        return entity;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        output.accept(message.get().getString());
    }

    public void sendFailure(Component message) {
        output.accept(message.getString());
    }
}
