// Stand-in for Minecraft's SimplePreparableReloadListener: a reload runs prepare, then apply.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Runs prepare then apply on the calling thread, with no profiling; Minecraft prepares off the
 * main thread.
 */
public abstract class SimplePreparableReloadListener<T> {
    protected abstract T prepare(ResourceManager resourceManager, ProfilerFiller profiler);

    protected abstract void apply(T prepared, ResourceManager resourceManager, ProfilerFiller profiler);

    public final void reload(ResourceManager resourceManager) {
        apply(prepare(resourceManager, ProfilerFiller.EMPTY), resourceManager, ProfilerFiller.EMPTY);
    }
}
