// Stand-in for the physics host's per-level physics system.
package dev.ryanhcode.sable.sublevel.system;

import net.minecraft.server.level.ServerLevel;

public record SubLevelPhysicsSystem(ServerLevel getLevel) {
}
