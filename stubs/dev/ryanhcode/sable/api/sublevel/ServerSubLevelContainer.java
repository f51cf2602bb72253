// Stand-in for the physics host's per-level container of sub-levels; adding or removing one tells
// the observers.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;

public final class ServerSubLevelContainer implements SubLevelContainer {
    private static final Map<ServerLevel, ServerSubLevelContainer> CONTAINERS = new HashMap<>();

    private final List<ServerSubLevel> subLevels = new ArrayList<>();
    private final List<SubLevelObserver> observers = new ArrayList<>();

    public ServerSubLevelContainer(ServerLevel level) {
        CONTAINERS.put(level, this);
    }

    public static ServerSubLevelContainer getContainer(ServerLevel level) {
        return CONTAINERS.get(level);
    }

    public List<ServerSubLevel> getAllSubLevels() {
        return subLevels;
    }

    public void addObserver(SubLevelObserver observer) {
        observers.add(observer);
    }

    public void add(ServerSubLevel subLevel) {
        subLevels.add(subLevel);
        observers.forEach(observer -> observer.onSubLevelAdded(subLevel));
    }

    public void remove(ServerSubLevel subLevel, SubLevelRemovalReason reason) {
        subLevels.remove(subLevel);
        subLevel.markRemoved();
        observers.forEach(observer -> observer.onSubLevelRemoved(subLevel, reason));
    }
}
