// Stand-in for the physics host's sub-level container type.
package dev.ryanhcode.sable.api.sublevel;

public interface SubLevelContainer {
}
