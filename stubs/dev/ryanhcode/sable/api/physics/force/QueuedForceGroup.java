// Stand-in for the physics host's queued force group: records each point force so that the host
// can read what was applied.
package dev.ryanhcode.sable.api.physics.force;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class QueuedForceGroup {
    private final List<PointForce> recorded = new ArrayList<>();

    public void applyAndRecordPointForce(Vector3dc point, Vector3dc force) {
        recorded.add(new PointForce(new Vector3d(point), new Vector3d(force)));
    }

    public List<PointForce> getRecordedForces() {
        return recorded;
    }

    public record PointForce(Vector3dc point, Vector3dc force) {
    }
}
