// Stand-in for Minecraft's Resource: one file of a data pack.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

public record Resource(Path file) {
    public Reader openAsReader() throws IOException {
        return Files.newBufferedReader(file);
    }
}
