// Stand-in for Minecraft's profiler: nothing is measured.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {};
}
