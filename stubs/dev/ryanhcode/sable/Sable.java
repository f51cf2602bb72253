// Stand-in for the physics host's helper: which sub-level the host has put an entity on.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

public final class Sable {
    public static final Helper HELPER = new Helper();

    private Sable() {}

    public static final class Helper {
        private final Map<Entity, SubLevel> tracking = new HashMap<>();

        /** The sub-level tracking the entity, or null. */
        public SubLevel getTrackingSubLevel(Entity entity) {
            return tracking.get(entity);
        }

        public void track(Entity entity, SubLevel subLevel) {
            tracking.put(entity, subLevel);
        }
    }
}
