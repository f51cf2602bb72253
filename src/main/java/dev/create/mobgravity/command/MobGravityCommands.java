/*
 * Adds a /mobgravity debug command for the sub-level that the calling entity is tracked in. It
 * reports that sub-level's counted entities, their total mass and the load center offset, read
 * from the level's gravity manager.
 */
package dev.create.mobgravity.command;

import com.mojang.brigadier.CommandDispatcher;

import dev.create.mobgravity.physics.MobGravityManager;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class MobGravityCommands {
    private MobGravityCommands() {}

    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("mobgravity")
            .then(Commands.literal("debug").executes(context -> showDebug(context.getSource()))));
    }

    /**
     * Returns 1 on success and 0 on any failure. The checks run in order: the source has an
     * entity, that entity is tracked in a server-side sub-level, and the level has a manager. The
     * first failed check sends its message and stops.
     */
    private static int showDebug(CommandSourceStack source) {
        Entity entity = source.getEntity();
        if (entity == null) {
            source.sendFailure(Component.literal("This command requires an entity in a Sable sub-level."));
            return 0;
        }
        // The pattern test is also false when no sub-level is tracked, because instanceof never
        // matches null.
        if (!(Sable.HELPER.getTrackingSubLevel(entity) instanceof ServerSubLevel subLevel)) {
            source.sendFailure(Component.literal("You are not tracked inside a Sable sub-level."));
            return 0;
        }
        MobGravityManager manager = MobGravityManager.forLevel(subLevel.getLevel());
        if (manager == null) {
            source.sendFailure(Component.literal("Mob Gravity has not attached to this level yet."));
            return 0;
        }
        MobGravityManager.LoadStats stats = manager.stats(subLevel.getUniqueId());
        source.sendSuccess(() -> Component.literal(String.format(
            "Mob load: %d entities, %.2f mass | load center offset from ship COM: %.2f, %.2f, %.2f",
            stats.entityCount(), stats.totalMass(), stats.centerOfMass().x, stats.centerOfMass().y, stats.centerOfMass().z
        )), false);
        return 1;
    }
}
