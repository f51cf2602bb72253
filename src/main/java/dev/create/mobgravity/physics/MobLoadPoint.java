/*
 * Holds one entity's mass and its position in a sub-level's local space.
 */
package dev.create.mobgravity.physics;

import java.util.UUID;

import org.joml.Vector3d;

public record MobLoadPoint(UUID entityId, Vector3d localPosition, double mass)
{
}
