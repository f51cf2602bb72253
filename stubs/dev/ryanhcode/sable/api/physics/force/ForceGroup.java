// Stand-in for the physics host's force group key.
package dev.ryanhcode.sable.api.physics.force;

public record ForceGroup(String name) {
}
