/*
 * On each physics step, pushes every live sub-level down by the weight of the loads the manager
 * last recorded for it. It does nothing when the feature is off or the level has no manager or
 * container. World gravity is converted into each sub-level's local frame. Each load then adds
 * gravity times its mass times the step length, at its local position, into the sub-level's
 * gravity force group.
 */
package dev.create.mobgravity.physics;

import dev.create.mobgravity.config.MobGravityConfig;
import dev.ryanhcode.sable.api.physics.force.ForceGroups;
import dev.ryanhcode.sable.api.physics.force.QueuedForceGroup;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.List;

import org.joml.Vector3d;

public final class MobGravityPhysics
{
    private MobGravityPhysics()
    {
    }

    public static void onPhysicsTick(final SubLevelPhysicsSystem physicsSystem, final double timeStep)
    {
        if (!MobGravityConfig.ENABLED.get())
        {
            return;
        }

        final MobGravityManager manager = MobGravityManager.forLevel(physicsSystem.getLevel());

        if (manager == null)
        {
            return;
        }

        final Vector3d gravityWorld = DimensionPhysicsData.getGravity(physicsSystem.getLevel());
        final ServerSubLevelContainer container = ServerSubLevelContainer.getContainer(physicsSystem.getLevel());

        if (container == null)
        {
            return;
        }

        for (final ServerSubLevel subLevel : container.getAllSubLevels())
        {
            if (subLevel.isRemoved())
            {
                continue;
            }

            final List<MobLoadPoint> loads = manager.loads(subLevel.getUniqueId());

            if (loads.isEmpty())
            {
                continue;
            }

            // Converted once per sub-level and shared by all of that sub-level's loads.
            final Vector3d gravityLocal = subLevel.logicalPose().transformNormalInverse(gravityWorld, new Vector3d());
            final QueuedForceGroup forceGroup = subLevel.getOrCreateQueuedForceGroup(ForceGroups.GRAVITY.get());

            for (final MobLoadPoint load : loads)
            {
                // Example: local gravity (0,-10,0), mass 60 and a step of 0.05 give (0,-30,0).
                final Vector3d impulse = new Vector3d(gravityLocal).mul(load.mass() * timeStep);
                forceGroup.applyAndRecordPointForce(load.localPosition(), impulse);
            }
        }
    }
}
