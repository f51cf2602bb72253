// Stand-in for the physics host's sub-level pose: a position and a rotation, inverted for real.
package dev.ryanhcode.sable.sublevel;

import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public record Pose3d(Vector3dc position, Quaterniondc orientation) {
    /** World to local, in place. */
    public Vector3d transformPositionInverse(Vector3d point) {
        return orientation.transformInverse(point.sub(position));
    }

    public Vector3d transformNormalInverse(Vector3dc normal, Vector3d dest) {
        return orientation.transformInverse(normal, dest);
    }
}
