// Stand-in for the physics host's reasons for removing a sub-level.
package dev.ryanhcode.sable.sublevel.storage;

public enum SubLevelRemovalReason {
    REMOVED
}
