/*
 * Turns living entities standing on physics sub-levels into mass load points, kept as one snapshot
 * per sub-level for the physics step to apply. There is one manager per server level, held in a
 * shared map under its own lock: it is created when the level's sub-level container is ready,
 * polled every server tick, and dropped on level unload. Each due refresh groups live entities by
 * the sub-level tracking them, resolves each entity's mass, records its position in that
 * sub-level's local space, and replaces that sub-level's list and summary stats. As a sub-level
 * observer, it also adds and removes entries as sub-levels come and go.
 */
package dev.create.mobgravity.physics;

import dev.create.mobgravity.config.MobGravityConfig;
import dev.create.mobgravity.data.MobMassReloadListener;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelObserver;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Zoglin;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class MobGravityManager implements SubLevelObserver
{
    /**
     * Keyed by level. Every access goes through synchronized (MANAGERS) because this plain HashMap
     * is written from level events and read from server ticks and from the physics step.
     */
    private static final Map<ServerLevel, MobGravityManager> MANAGERS = new HashMap<>();

    private final ServerLevel level;
    private final ServerSubLevelContainer container;
    /**
     * Holds immutable lists per sub-level, each replaced whole on every scan, so a caller of
     * loads() always gets a complete snapshot.
     */
    private final Map<UUID, List<MobLoadPoint>> loads = new ConcurrentHashMap<>();
    private final Map<UUID, LoadStats> stats = new ConcurrentHashMap<>();
    /**
     * Long.MIN_VALUE means no scan has run yet. refreshIfDue tests for it first, so the
     * subtraction gameTime - lastScanTick, which would overflow with this sentinel, is never
     * reached before a real tick has been stored.
     */
    private long lastScanTick = Long.MIN_VALUE;

    private MobGravityManager(final ServerLevel level, final ServerSubLevelContainer container)
    {
        this.level = level;
        this.container = container;
        // Sub-levels that already exist get empty entries in the loop below, while later ones
        // arrive through onSubLevelAdded.
        container.addObserver(this);

        for (final ServerSubLevel subLevel : container.getAllSubLevels())
        {
            this.loads.put(subLevel.getUniqueId(), List.of());
        }
    }

    public static void onContainerReady(final Level level, final SubLevelContainer container)
    {
        if (level instanceof final ServerLevel serverLevel &&
                container instanceof final ServerSubLevelContainer serverContainer)
        {
            synchronized (MANAGERS)
            {
                MANAGERS.put(serverLevel, new MobGravityManager(serverLevel, serverContainer));
            }
        }
    }

    public static void onServerTick(final ServerTickEvent.Post event)
    {
        for (final ServerLevel level : event.getServer().getAllLevels())
        {
            final MobGravityManager manager;

            synchronized (MANAGERS)
            {
                manager = MANAGERS.get(level);
            }

            if (manager != null)
            {
                manager.refreshIfDue();
            }
        }
    }

    public static void onLevelUnload(final LevelEvent.Unload event)
    {
        if (event.getLevel() instanceof final ServerLevel serverLevel)
        {
            synchronized (MANAGERS)
            {
                MANAGERS.remove(serverLevel);
            }
        }
    }

    public static MobGravityManager forLevel(final ServerLevel level)
    {
        synchronized (MANAGERS)
        {
            return MANAGERS.get(level);
        }
    }

    public List<MobLoadPoint> loads(final UUID subLevelId)
    {
        return this.loads.getOrDefault(subLevelId, List.of());
    }

    public LoadStats stats(final UUID subLevelId)
    {
        // A sub-level with no stats yet, or after a disable or removal, reports zero entities,
        // zero mass and a zero vector. A fresh record is built on each call.
        return this.stats.getOrDefault(subLevelId, new LoadStats(0, 0.0, new Vector3d()));
    }

    private void refreshIfDue()
    {
        if (!MobGravityConfig.ENABLED.get())
        {
            // Disabling keeps an empty entry for each known sub-level instead of removing it, and
            // drops all stats, so loads() returns nothing until scanning resumes.
            this.loads.replaceAll((id, current) -> List.of());
            this.stats.clear();
            return;
        }

        final long gameTime = this.level.getGameTime();
        final int interval = MobGravityConfig.SCAN_INTERVAL_TICKS.get();

        // Example with an interval of 20: after a scan at tick 100, ticks 101 to 119 return here
        // and tick 120 scans again.
        if (this.lastScanTick != Long.MIN_VALUE && gameTime - this.lastScanTick < interval)
        {
            return;
        }

        this.lastScanTick = gameTime;

        final List<ServerSubLevel> subLevels = this.container.getAllSubLevels();

        if (subLevels.isEmpty())
        {
            this.loads.clear();
            this.stats.clear();
            return;
        }

        final Map<UUID, List<LivingEntity>> entitiesBySubLevel = new HashMap<>();

        // A single pass over the level's entities builds the grouping, rather than one query per
        // sub-level. Entities not tracked by a server sub-level are left out.
        for (final Entity entity : this.level.getAllEntities())
        {
            if (entity instanceof final LivingEntity living &&
                    living.isAlive() &&
                    Sable.HELPER.getTrackingSubLevel(living) instanceof final ServerSubLevel trackedSubLevel)
            {
                entitiesBySubLevel
                        .computeIfAbsent(trackedSubLevel.getUniqueId(), id -> new ArrayList<>())
                        .add(living);
            }
        }

        for (final ServerSubLevel subLevel : subLevels)
        {
            if (!subLevel.isRemoved())
            {
                // A sub-level with no tracked entities is still scanned with an empty list. This
                // overwrites its earlier loads, so a mob that has left stops pushing on the hull.
                this.scan(subLevel, entitiesBySubLevel.getOrDefault(subLevel.getUniqueId(), List.of()));
            }
        }
    }

    private void scan(final ServerSubLevel subLevel, final List<LivingEntity> entities)
    {
        final List<MobLoadPoint> points = new ArrayList<>(entities.size());
        final boolean affectPlayers = MobGravityConfig.AFFECT_PLAYERS.get();
        final boolean affectMobs = MobGravityConfig.AFFECT_MOBS.get();
        final boolean estimateUnconfiguredMass = MobGravityConfig.ESTIMATE_UNCONFIGURED_MOB_MASS.get();
        final double massMultiplier = MobGravityConfig.MASS_MULTIPLIER.get();

        for (final LivingEntity entity : entities)
        {
            // Players follow the player setting, and every other living entity follows the mob
            // setting.
            if (entity instanceof Player ? !affectPlayers : !affectMobs)
            {
                continue;
            }

            final double mass = this.resolveMass(entity, estimateUnconfiguredMass) * massMultiplier;

            // Drops the zero that resolveMass returns when estimation is off, plus any product
            // with the multiplier that is non-positive or non-finite.
            if (!Double.isFinite(mass) || mass <= 0.0)
            {
                continue;
            }

            // Load point is the entity's vertical center, expressed in the sub-level's local space
            final Vector3d position = subLevel.logicalPose().transformPositionInverse(new Vector3d(
                    entity.getX(),
                    entity.getY() + entity.getBbHeight() * 0.5,
                    entity.getZ()));

            points.add(new MobLoadPoint(entity.getUUID(), position, mass));
        }

        final List<MobLoadPoint> snapshot = List.copyOf(points);
        this.loads.put(subLevel.getUniqueId(), snapshot);
        // Stats are built from the same immutable snapshot that is stored as loads, so the two
        // always describe the same set of points.
        this.stats.put(subLevel.getUniqueId(), LoadStats.from(snapshot, subLevel.getMassTracker().getCenterOfMass()));
    }

    /**
     * Takes the first finite value in this order: slime mass by size, baby mass, configured mass
     * for the type, datapack mass, then 1.0 for server players, and finally 0 or a size estimate
     * depending on the setting. A non-finite result from any lookup falls through to the next
     * source.
     */
    private double resolveMass(final LivingEntity entity, final boolean estimateUnconfiguredMass)
    {
        final ResourceLocation typeId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());

        if (entity instanceof final Slime slime)
        {
            final double slimeMass = MobGravityConfig.getSlimeMass(typeId, slime.getSize());

            if (Double.isFinite(slimeMass))
            {
                return slimeMass;
            }
        }

        if (isBaby(entity))
        {
            final double babyMass = MobGravityConfig.getBabyEntityMass(typeId);

            if (Double.isFinite(babyMass))
            {
                return babyMass;
            }
        }

        final double configMass = MobGravityConfig.getEntityMass(typeId);

        if (Double.isFinite(configMass))
        {
            return configMass;
        }

        final double datapackMass = MobMassReloadListener.getMass(typeId);

        if (Double.isFinite(datapackMass))
        {
            return datapackMass;
        }

        if (entity instanceof ServerPlayer)
        {
            return 1.0;
        }

        if (!estimateUnconfiguredMass)
        {
            return 0.0;
        }

        // Fall back to an estimate from the bounding box volume
        final double estimatedVolume = entity.getBbWidth() * entity.getBbWidth() * entity.getBbHeight();
        // The estimate is width squared times height times 100, clamped to 0.5..1000. For example,
        // a 0.6 by 1.8 box gives 0.648 and so 64.8, while a 0.1 cube gives 0.1 and is raised to
        // 0.5.
        return Math.clamp(estimatedVolume * 100.0, 0.5, 1000.0);
    }

    private static boolean isBaby(final LivingEntity entity)
    {
        // Zombie, Piglin and Zoglin are checked separately because they are not AgeableMob
        // subclasses but carry their own baby flag.
        return entity instanceof final AgeableMob ageable && ageable.isBaby() ||
                entity instanceof final Zombie zombie && zombie.isBaby() ||
                entity instanceof final Piglin piglin && piglin.isBaby() ||
                entity instanceof final Zoglin zoglin && zoglin.isBaby();
    }

    @Override
    public void onSubLevelAdded(final SubLevel subLevel)
    {
        this.loads.put(subLevel.getUniqueId(), List.of());
    }

    @Override
    public void onSubLevelRemoved(final SubLevel subLevel, final SubLevelRemovalReason reason)
    {
        // Removes the entry from both maps, so a removed sub-level reports no loads and default
        // stats.
        this.loads.remove(subLevel.getUniqueId());
        this.stats.remove(subLevel.getUniqueId());
    }

    public record LoadStats(int entityCount, double totalMass, Vector3d centerOfMass)
    {
        /**
         * Averages the load positions, weighted by mass. Example: mass 10 at (0,0,0) and mass 30
         * at (4,0,0) sum to 40 with a weighted sum of (120,0,0), which gives (3,0,0). With the
         * hull's center at (1,0,0), the result is (2,0,0).
         */
        private static LoadStats from(final List<MobLoadPoint> points, final Vector3dc hullCenter)
        {
            double totalMass = 0.0;
            final Vector3d weightedPosition = new Vector3d();

            for (final MobLoadPoint point : points)
            {
                totalMass += point.mass();
                weightedPosition.fma(point.mass(), point.localPosition());
            }

            // Center of mass of the loads, relative to the hull's own center of mass
            if (totalMass > 0.0)
            {
                // With no points the total stays 0, so the division is skipped and the vector
                // stays at the origin without the hull offset.
                weightedPosition.div(totalMass).sub(hullCenter);
            }

            return new LoadStats(points.size(), totalMass, weightedPosition);
        }
    }
}
