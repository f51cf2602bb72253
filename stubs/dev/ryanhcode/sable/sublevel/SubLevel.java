// Stand-in for the physics host's sub-level: an id, a pose and whether it was removed.
package dev.ryanhcode.sable.sublevel;

import java.util.UUID;

public abstract class SubLevel {
    private final UUID uniqueId = UUID.randomUUID();
    private final Pose3d pose;
    private boolean removed;

    protected SubLevel(Pose3d pose) {
        this.pose = pose;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Pose3d logicalPose() {
        return pose;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void markRemoved() {
        removed = true;
    }
}
