// Stand-in for the physics host's observer of sub-levels added to and removed from a container.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

public interface SubLevelObserver {
    void onSubLevelAdded(SubLevel subLevel);

    void onSubLevelRemoved(SubLevel subLevel, SubLevelRemovalReason reason);
}
