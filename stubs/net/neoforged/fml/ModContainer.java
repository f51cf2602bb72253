// Stand-in for NeoForge's ModContainer: the mod id and the configs the mod registered.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModContainer {
    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        configs.add(new ModConfig(type, spec, modId));
    }

    public List<ModConfig> getConfigs() {
        return configs;
    }
}
