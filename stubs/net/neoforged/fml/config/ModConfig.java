// Stand-in for NeoForge's ModConfig: a registered spec and the file it is kept in.
package net.neoforged.fml.config;

import java.util.Locale;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModConfig {
    public enum Type { SERVER }

    private final ModConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ModConfigSpec spec, String modId) {
        this.spec = spec;
        this.fileName = modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }
}
