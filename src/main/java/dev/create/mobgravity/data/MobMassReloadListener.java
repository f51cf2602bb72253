/*
 * Collects per-entity-type mass values from JSON files under mob_masses in the loaded resources
 * and offers them for lookup by entity type id. On each reload, prepare reads and checks every
 * matching file into a fresh map. Then apply swaps that map into a shared volatile field, so
 * getMass sees either the old set or the new set in full, never a partial one. Types with no valid
 * entry report NaN.
 */
package dev.create.mobgravity.data;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import dev.create.mobgravity.CreateMobGravity;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

import org.slf4j.Logger;

public final class MobMassReloadListener extends SimplePreparableReloadListener<Map<ResourceLocation, Double>>
{
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final MobMassReloadListener INSTANCE = new MobMassReloadListener();

    /**
     * Starts empty, so lookups before the first reload return NaN. Only apply replaces it, and
     * always as a whole map.
     */
    private static volatile Map<ResourceLocation, Double> masses = Map.of();

    private MobMassReloadListener()
    {
    }

    public static void onAddReloadListeners(final AddReloadListenerEvent event)
    {
        event.addListener(INSTANCE);
    }

    public static double getMass(final ResourceLocation entityType)
    {
        // NaN marks a type with no entry, and callers test the result with Double.isFinite rather
        // than comparing it to a sentinel.
        return masses.getOrDefault(entityType, Double.NaN);
    }

    @Override
    protected Map<ResourceLocation, Double> prepare(final ResourceManager resourceManager, final ProfilerFiller profiler)
    {
        final Map<ResourceLocation, Double> loaded = new HashMap<>();

        resourceManager.listResources("mob_masses", id -> id.getPath().endsWith(".json")).forEach((fileId, resource) -> {
            try (final Reader reader = resource.openAsReader())
            {
                final JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                // If a file lacks entity or mass, get returns null. The exception that follows
                // lands in the catch below, so only that file is skipped.
                final ResourceLocation entity = ResourceLocation.parse(json.get("entity").getAsString());
                final double mass = json.get("mass").getAsDouble();

                // The accepted range is above 0 up to 1000, so values such as 0, -5 or 1500 are
                // logged and dropped. When two files name the same entity, the file visited later
                // overwrites the earlier value.
                if (!Double.isFinite(mass) || mass <= 0.0 || mass > 1000.0)
                {
                    LOGGER.warn("Ignoring invalid mob mass in {}: {}", fileId, mass);
                    return;
                }

                loaded.put(entity, mass);
            }
            catch (final Exception exception)
            {
                LOGGER.error("Failed to read mob mass definition {}", fileId, exception);
            }
        });

        return Map.copyOf(loaded);
    }

    @Override
    protected void apply(
            final Map<ResourceLocation, Double> prepared,
            final ResourceManager resourceManager,
            final ProfilerFiller profiler)
    {
        masses = prepared;
        LOGGER.info("Loaded {} mob mass definitions for {}", prepared.size(), CreateMobGravity.MOD_ID);
    }
}
