// Stand-in for the physics host's per-level physics settings: the gravity the host sets.
package dev.ryanhcode.sable.physics.config.dimension_physics;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.Level;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class DimensionPhysicsData {
    private static final Map<Level, Vector3dc> GRAVITY = new HashMap<>();

    private DimensionPhysicsData() {}

    public static Vector3d getGravity(Level level) {
        return new Vector3d(GRAVITY.get(level));
    }

    public static void setGravity(Level level, Vector3dc gravity) {
        GRAVITY.put(level, new Vector3d(gravity));
    }
}
