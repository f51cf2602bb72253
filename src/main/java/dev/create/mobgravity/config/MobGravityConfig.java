/*
 * Defines the server config for mob gravity and turns its text mass lists into lookup maps keyed
 * by entity id. Each list entry has the form id=mass, and the spec checks entries with a
 * validator. A lenient parser builds immutable maps from the lists on load and on reload. All five
 * maps are published together in one volatile snapshot, read through getters that return NaN for
 * an id with no entry. On load, an old default list is migrated and missing zero-mass defaults are
 * appended before the maps are rebuilt.
 */
package dev.create.mobgravity.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Server-side mob-gravity settings, including per-entity mass tables.
 */
public final class MobGravityConfig {
    /**
     * Every value below is defined on this builder, and static fields initialise in source order,
     * so SPEC, built from it, must stay after the last define call.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    /**
     * Default adult masses; the entries ending in =0.0 are also the ones migration appends to
     * existing configs that lack their ids.
     */
    private static final List<String> DEFAULT_ENTITY_MASSES = List.of(
        "minecraft:player=1.0",
        "minecraft:villager=1.0",
        "minecraft:chicken=0.2",
        "minecraft:cow=1.0",
        "minecraft:iron_golem=5.0",
        "minecraft:pig=0.6",
        "minecraft:sheep=0.7",
        "minecraft:zombie=1.0",
        "minecraft:pillager=1.0",
        "minecraft:skeleton=0.4",
        "minecraft:creeper=1.0",
        "minecraft:wolf=0.3",
        "minecraft:cat=0.3",
        "minecraft:slime=4.0",
        "minecraft:magma_cube=4.0",
        "minecraft:armadillo=0.4",
        "minecraft:axolotl=0.25",
        "minecraft:camel=3.0",
        "minecraft:cod=0.2",
        "minecraft:dolphin=1.5",
        "minecraft:donkey=2.5",
        "minecraft:drowned=1.0",
        "minecraft:elder_guardian=4.0",
        "minecraft:enderman=1.5",
        "minecraft:endermite=0.1",
        "minecraft:evoker=1.0",
        "minecraft:fox=0.3",
        "minecraft:frog=0.25",
        "minecraft:glow_squid=0.2",
        "minecraft:goat=0.7",
        "minecraft:guardian=1.2",
        "minecraft:hoglin=1.5",
        "minecraft:horse=2.5",
        "minecraft:husk=1.0",
        "minecraft:illusioner=1.0",
        "minecraft:llama=2.5",
        "minecraft:mooshroom=1.0",
        "minecraft:mule=2.5",
        "minecraft:ocelot=0.25",
        "minecraft:panda=1.5",
        "minecraft:piglin=1.0",
        "minecraft:piglin_brute=1.5",
        "minecraft:polar_bear=2.0",
        "minecraft:pufferfish=0.15",
        "minecraft:rabbit=0.1",
        "minecraft:ravager=4.0",
        "minecraft:salmon=0.2",
        "minecraft:shulker=1.5",
        "minecraft:silverfish=0.1",
        "minecraft:skeleton_horse=2.5",
        "minecraft:sniffer=2.0",
        "minecraft:snow_golem=0.4",
        "minecraft:spider=0.6",
        "minecraft:squid=0.2",
        "minecraft:stray=0.4",
        "minecraft:strider=0.8",
        "minecraft:tadpole=0.05",
        "minecraft:trader_llama=1.2",
        "minecraft:tropical_fish=0.1",
        "minecraft:turtle=0.8",
        "minecraft:vindicator=1.0",
        "minecraft:wandering_trader=1.0",
        "minecraft:witch=1.0",
        "minecraft:wither_skeleton=1.2",
        "minecraft:zoglin=1.5",
        "minecraft:zombie_horse=2.5",
        "minecraft:zombie_villager=1.0",
        "minecraft:zombified_piglin=1.0",
        "minecraft:warden=4.0",
        "minecraft:breeze=0.6",
        "minecraft:creaking=1.2",
        "minecraft:allay=0.0",
        "minecraft:armor_stand=0.0",
        "minecraft:bat=0.0",
        "minecraft:bee=0.0",
        "minecraft:blaze=0.0",
        "minecraft:bogged=0.0",
        "minecraft:cave_spider=0.0",
        "minecraft:ender_dragon=0.0",
        "minecraft:ghast=0.0",
        "minecraft:giant=0.0",
        "minecraft:parrot=0.0",
        "minecraft:phantom=0.0",
        "minecraft:vex=0.0",
        "minecraft:wither=0.0");
    /**
     * Migration swaps the configured list for the current defaults only when the list equals this
     * one exactly, with the same entries in the same order.
     */
    private static final List<String> PREVIOUS_DEFAULT_ENTITY_MASSES = List.of(
        "minecraft:player=70.0",
        "minecraft:villager=70.0",
        "minecraft:chicken=2.0",
        "minecraft:cow=600.0",
        "minecraft:iron_golem=500.0");

    public static final ModConfigSpec.BooleanValue ENABLED = BUILDER
        .comment("Apply gravity loads from living entities tracked inside Sable sub-levels")
        .define("enabled", true);
    public static final ModConfigSpec.BooleanValue AFFECT_PLAYERS = BUILDER
        .comment("Include players in ship load calculations")
        .define("affectPlayers", true);
    public static final ModConfigSpec.BooleanValue AFFECT_MOBS = BUILDER
        .comment("Include non-player living entities in ship load calculations")
        .define("affectMobs", true);
    public static final ModConfigSpec.DoubleValue MASS_MULTIPLIER = BUILDER
        .comment("Global multiplier applied to every configured or estimated entity mass")
        .defineInRange("massMultiplier", 1.0, 0.0, 100.0);
    /**
     * Duplicate ids are allowed in the list; the parser's put keeps the last value seen for an id.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ENTITY_MASSES = BUILDER
        .comment("Masses for normal/adult entities, formatted as namespace:entity=mass. "
            + "Modded entity IDs are supported. Set to 0 to disable load; the last duplicate entry takes precedence")
        .defineListAllowEmpty("entityMasses", DEFAULT_ENTITY_MASSES, MobGravityConfig::isValidEntityMass);
    private static final List<String> DEFAULT_BABY_ENTITY_MASSES = List.of(
        "minecraft:armadillo=0.2",
        "minecraft:axolotl=0.125",
        "minecraft:camel=1.5",
        "minecraft:cat=0.15",
        "minecraft:chicken=0.1",
        "minecraft:cow=0.5",
        "minecraft:dolphin=0.75",
        "minecraft:donkey=1.25",
        "minecraft:fox=0.15",
        "minecraft:goat=0.35",
        "minecraft:hoglin=0.75",
        "minecraft:horse=1.25",
        "minecraft:llama=1.25",
        "minecraft:mooshroom=0.5",
        "minecraft:mule=1.25",
        "minecraft:ocelot=0.125",
        "minecraft:panda=0.75",
        "minecraft:pig=0.3",
        "minecraft:piglin=0.5",
        "minecraft:polar_bear=1.0",
        "minecraft:rabbit=0.05",
        "minecraft:sniffer=1.0",
        "minecraft:strider=0.4",
        "minecraft:trader_llama=0.6",
        "minecraft:turtle=0.4",
        "minecraft:villager=0.5",
        "minecraft:wandering_trader=0.5",
        "minecraft:wolf=0.15",
        "minecraft:zoglin=0.75",
        "minecraft:zombie=0.5",
        "minecraft:zombie_villager=0.5",
        "minecraft:zombified_piglin=0.5"
    );
    public static final ModConfigSpec.ConfigValue<List<? extends String>> BABY_ENTITY_MASSES = BUILDER
        .comment("Explicit masses for baby entities, formatted as namespace:entity=mass. "
            + "Overrides entityMasses; babies without an entry use the normal entity mass")
        .defineListAllowEmpty("babyEntityMasses", DEFAULT_BABY_ENTITY_MASSES, MobGravityConfig::isValidEntityMass);
    private static final List<String> DEFAULT_SMALL_SLIME_MASSES = List.of(
        "minecraft:slime=0.25", "minecraft:magma_cube=0.25");
    private static final List<String> DEFAULT_MEDIUM_SLIME_MASSES = List.of(
        "minecraft:slime=1.0", "minecraft:magma_cube=1.0");
    private static final List<String> DEFAULT_LARGE_SLIME_MASSES = List.of(
        "minecraft:slime=4.0", "minecraft:magma_cube=4.0");
    public static final ModConfigSpec.ConfigValue<List<? extends String>> SMALL_SLIME_MASSES = BUILDER
        .comment("Masses for small slime-type entities, formatted as namespace:entity=mass")
        .defineListAllowEmpty("smallSlimeMasses", DEFAULT_SMALL_SLIME_MASSES, MobGravityConfig::isValidEntityMass);
    public static final ModConfigSpec.ConfigValue<List<? extends String>> MEDIUM_SLIME_MASSES = BUILDER
        .comment("Masses for medium slime-type entities, formatted as namespace:entity=mass")
        .defineListAllowEmpty("mediumSlimeMasses", DEFAULT_MEDIUM_SLIME_MASSES, MobGravityConfig::isValidEntityMass);
    public static final ModConfigSpec.ConfigValue<List<? extends String>> LARGE_SLIME_MASSES = BUILDER
        .comment("Masses for large slime-type entities, formatted as namespace:entity=mass")
        .defineListAllowEmpty("largeSlimeMasses", DEFAULT_LARGE_SLIME_MASSES, MobGravityConfig::isValidEntityMass);
    public static final ModConfigSpec.BooleanValue ESTIMATE_UNCONFIGURED_MOB_MASS = BUILDER
        .comment("Estimate masses from collision-box dimensions when no config or datapack value exists")
        .define("estimateUnconfiguredMobMass", true);
    public static final ModConfigSpec.IntValue SCAN_INTERVAL_TICKS = BUILDER
        .comment("Ticks between entity and position scans; lower values update loads more frequently")
        .defineInRange("scanIntervalTicks", 1, 1, 20);
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Starts empty, so every getter returns NaN until the config Loading event has run. Replacing
     * the whole record in one volatile write means each read sees one complete set of five maps.
     */
    private static volatile MassTables massTables = MassTables.empty();

    /**
     * Holds the five parsed tables as one immutable value so they are always swapped together.
     */
    private record MassTables(
        Map<ResourceLocation, Double> entities,
        Map<ResourceLocation, Double> babies,
        Map<ResourceLocation, Double> smallSlimes,
        Map<ResourceLocation, Double> mediumSlimes,
        Map<ResourceLocation, Double> largeSlimes
    ) {
        private static MassTables empty() {
            return new MassTables(Map.of(), Map.of(), Map.of(), Map.of(), Map.of());
        }
    }

    private MobGravityConfig() {}

    /**
     * NaN, not zero, marks an absent id, because zero is a valid configured mass meaning no load.
     * A NaN result can only be detected with Double.isNaN, since NaN compares unequal to
     * everything.
     */
    public static double getEntityMass(final ResourceLocation entityType) {
        return massTables.entities().getOrDefault(entityType, Double.NaN);
    }

    /**
     * Same NaN convention; NaN here means the baby type has no explicit entry.
     */
    public static double getBabyEntityMass(final ResourceLocation entityType) {
        return massTables.babies().getOrDefault(entityType, Double.NaN);
    }

    /**
     * Any size other than 1 or 2 falls to the large table, so size 0, negative sizes and sizes of
     * 3 or more all read largeSlimes. For example, size 4 on minecraft:slime gives 4.0 with the
     * default lists.
     */
    public static double getSlimeMass(final ResourceLocation entityType, final int size) {
        Map<ResourceLocation, Double> lookup = switch (size) {
            case 1 -> massTables.smallSlimes();
            case 2 -> massTables.mediumSlimes();
            default -> massTables.largeSlimes();
        };
        return lookup.getOrDefault(entityType, Double.NaN);
    }

    /**
     * Reads all five current config lists and publishes them with a single assignment; both the
     * Loading and the Reloading paths end here.
     */
    private static void refreshMassLookups() {
        massTables = new MassTables(
            buildMassLookup(ENTITY_MASSES.get()),
            buildMassLookup(BABY_ENTITY_MASSES.get()),
            buildMassLookup(SMALL_SLIME_MASSES.get()),
            buildMassLookup(MEDIUM_SLIME_MASSES.get()),
            buildMassLookup(LARGE_SLIME_MASSES.get())
        );
    }

    /**
     * Parses id=mass entries leniently. An entry with no '=' or with '=' first is skipped, as is
     * one whose id or number fails to parse. A later entry for the same id overwrites an earlier
     * one. Both sides are trimmed, so "minecraft:pig = 0.6" maps minecraft:pig to 0.6, and the
     * result is an unmodifiable copy.
     */
    private static Map<ResourceLocation, Double> buildMassLookup(final List<? extends String> entries) {
        var lookup = new HashMap<ResourceLocation, Double>();
        for (String entry : entries) {
            int separator = entry.indexOf('=');
            if (separator <= 0) continue;

            try {
                ResourceLocation entityType = ResourceLocation.parse(entry.substring(0, separator).trim());
                lookup.put(entityType, Double.parseDouble(entry.substring(separator + 1).trim()));
            } catch (RuntimeException ignored) {
                // Malformed entries are skipped.
            }
        }
        return Map.copyOf(lookup);
    }

    /**
     * Runs only for this mod's spec. It first swaps an untouched old default list for the new
     * defaults, then appends any missing zero-mass defaults. It saves only if either step changed
     * the list, and rebuilds the mass tables in every case. For example, a config holding only
     * minecraft:player=1.0 keeps that entry and gains the fourteen =0.0 defaults.
     */
    public static void migratePreviousDefaults(final ModConfigEvent.Loading event) {
        if (event.getConfig().getSpec() != SPEC) return;

        List<String> configured = new ArrayList<>(ENTITY_MASSES.get());
        boolean changed = false;

        // After this replacement every default id is already present, so the append loop below
        // adds nothing.
        if (configured.equals(PREVIOUS_DEFAULT_ENTITY_MASSES)) {
            configured.clear();
            configured.addAll(DEFAULT_ENTITY_MASSES);
            changed = true;
        }

        // Existing entries are kept; default zero-mass entries are appended for entity IDs
        // the config does not list yet.
        var configuredIds = new HashSet<String>();
        // Ids are compared as trimmed text, not as parsed resource locations, and an entry with no
        // '=' after its first character contributes no id.
        for (String entry : configured) {
            int separator = entry.indexOf('=');
            if (separator > 0) configuredIds.add(entry.substring(0, separator).trim());
        }

        for (String defaultEntry : DEFAULT_ENTITY_MASSES) {
            int separator = defaultEntry.indexOf('=');
            // Positive defaults are skipped here, so they never reach an existing config through
            // this loop.
            if (!defaultEntry.endsWith("=0.0")) continue;

            String entityId = defaultEntry.substring(0, separator).trim();
            // Set.add returns false for an id already seen. That both skips ids the user listed
            // and stops the same default from being appended twice.
            if (configuredIds.add(entityId)) {
                configured.add(defaultEntry);
                changed = true;
            }
        }

        if (changed) {
            // The list is written back and saved only when it changed, so an unmodified config
            // file is left as it was.
            ENTITY_MASSES.set(configured);
            ENTITY_MASSES.save();
        }
        // Rebuilt unconditionally so the first load fills the tables even when nothing was
        // migrated.
        refreshMassLookups();
    }

    /**
     * Reloads only rebuild the tables; migration runs on the Loading event alone.
     */
    public static void onConfigReloading(final ModConfigEvent.Reloading event) {
        if (event.getConfig().getSpec() == SPEC) refreshMassLookups();
    }

    /**
     * Accepts only a String with exactly one '=' that has at least one character before it, a
     * parseable id, and a finite mass from 0 to 1,000,000. For example, minecraft:cow=600.0
     * passes, while minecraft:cow=-1, a=b=1 and minecraft:cow=Infinity fail. Any parse exception
     * also yields false.
     */
    private static boolean isValidEntityMass(final Object value) {
        if (!(value instanceof String entry)) return false;
        int separator = entry.indexOf('=');
        if (separator <= 0 || separator != entry.lastIndexOf('=')) return false;
        try {
            ResourceLocation.parse(entry.substring(0, separator).trim());
            double parsed = Double.parseDouble(entry.substring(separator + 1).trim());
            return Double.isFinite(parsed) && parsed >= 0.0 && parsed <= 1.0E6;
        } catch (RuntimeException exception) {
            return false;
        }
    }
}
