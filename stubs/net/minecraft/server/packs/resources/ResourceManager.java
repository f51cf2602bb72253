// Stand-in for Minecraft's ResourceManager over data-pack folders, each holding data/<namespace>/...
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/**
 * Reads plain folder packs only, not zipped ones; a pack without a data folder is skipped, and a
 * failed walk throws UncheckedIOException instead of being logged.
 */
public final class ResourceManager {
    private final List<Path> packs;

    public ResourceManager(List<Path> packs) {
        this.packs = packs;
    }

    /** Ids are ns:folder/...; a later pack replaces an earlier one's file of the same id. */
    public Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new LinkedHashMap<>();
        for (Path pack : packs) {
            Path data = pack.resolve("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> files = Files.walk(data)) {
                files.filter(Files::isRegularFile).sorted().forEach(file -> {
                    Path relative = data.relativize(file);
                    if (relative.getNameCount() < 3 || !relative.getName(1).toString().equals(folder)) return;
                    try {
                        ResourceLocation id = new ResourceLocation(relative.getName(0).toString(),
                            relative.subpath(1, relative.getNameCount()).toString());
                        if (filter.test(id)) found.put(id, new Resource(file));
                    } catch (IllegalArgumentException badName) {
                        // Minecraft skips files whose names are not valid ids.
                    }
                });
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return found;
    }
}
