// Stand-in for the physics host's server sub-level: its level, its hull's centre of mass and its
// queued force groups.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.api.physics.force.ForceGroup;
import dev.ryanhcode.sable.api.physics.force.QueuedForceGroup;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;

import org.joml.Vector3dc;

public final class ServerSubLevel extends SubLevel {
    private final ServerLevel level;
    private final Vector3dc centerOfMass;
    private final Map<ForceGroup, QueuedForceGroup> forceGroups = new HashMap<>();

    public ServerSubLevel(ServerLevel level, Pose3d pose, Vector3dc centerOfMass) {
        super(pose);
        this.level = level;
        this.centerOfMass = centerOfMass;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public MassTracker getMassTracker() {
        return () -> centerOfMass;
    }

    public QueuedForceGroup getOrCreateQueuedForceGroup(ForceGroup group) {
        return forceGroups.computeIfAbsent(group, created -> new QueuedForceGroup());
    }

    public interface MassTracker {
        Vector3dc getCenterOfMass();
    }
}
