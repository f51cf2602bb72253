/*
 * End-to-end checks of the mod's jobs through the host: start-up registration, config migration
 * and reload, data-pack masses, the scan that turns tracked entities into loads in the ship's
 * frame, the physics step that turns loads into gravity forces, the debug reply, and cleanup on
 * ship removal and level unload. Each test starts from HostTest's fresh level and ship, and calls
 * tick() before it reads loads, forces or the debug reply, because the scan is what fills them.
 */
package dev.create.mobgravity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.create.mobgravity.config.MobGravityConfig;
import dev.create.mobgravity.physics.MobGravityManager;
import dev.create.mobgravity.physics.MobLoadPoint;
import dev.ryanhcode.sable.api.physics.force.QueuedForceGroup;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import example.MobGravityHost;

import java.io.IOException;
import java.nio.file.Files;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

class MobGravityJobsTest extends HostTest {
    @Test
    void startRegistersConfigAndListeners() {
        // The mod's first registered config must be MobGravityConfig.SPEC, and the reload event
        // must collect exactly one listener.
        assertSame(MobGravityConfig.SPEC, HOST.container.getConfigs().get(0).getSpec());
        assertEquals(1, NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners().size());
        assertNotNull(MobGravityManager.forLevel(level));
    }

    @Test
    void loadingMigratesPreviousDefaults() throws IOException {
        // These are the previous defaults, so a plain load must swap in the whole new list,
        // dropping cow=600 and adding entries such as wither=0.0.
        edit("entityMasses", "[\"minecraft:player=70.0\", \"minecraft:villager=70.0\", \"minecraft:chicken=2.0\", "
            + "\"minecraft:cow=600.0\", \"minecraft:iron_golem=500.0\"]");
        HOST.loadConfigs(configFolder, false);
        String file = Files.readString(configFile());
        assertTrue(file.contains("\"minecraft:cow=1.0\"") && file.contains("\"minecraft:wither=0.0\"") && !file.contains("600"));
        LivingEntity cow = put(new AgeableMob(COW));
        assertEquals(1.0, masses().get(cow.getUUID()));
    }

    @Test
    void reloadingRebuildsTablesFromEditedFile() throws IOException {
        LivingEntity cow = put(new AgeableMob(COW));
        configure("entityMasses", "[\"minecraft:cow=3.0\"]");
        assertEquals(3.0, masses().get(cow.getUUID()));
    }

    @Test
    void outOfRangeValuesTakeTheirDefaults() throws IOException {
        // 150 and 0 lie outside their ranges, so each key falls back to its default, 1.0 and 1.
        configure("massMultiplier", "150.0");
        configure("scanIntervalTicks", "0");
        assertEquals(1.0, MobGravityConfig.MASS_MULTIPLIER.get());
        assertEquals(1, MobGravityConfig.SCAN_INTERVAL_TICKS.get());
    }

    @Test
    void dataPackGivesMassToUnlistedType() {
        LivingEntity capybara = put(new LivingEntity(MobGravityHost.type("examplemod:capybara", 0.9f, 0.9f)));
        assertEquals(0.8, masses().get(capybara.getUUID()));
    }

    @Test
    void scanPutsLoadsOfTrackedEntitiesInSubLevelFrame() {
        ServerPlayer player = put(new ServerPlayer(PLAYER));
        // Same spot as the player but with no sub-level, so the scan skips the cow.
        MobGravityHost.place(level, null, new AgeableMob(COW), 11, 64, 0);
        tick(1);
        MobLoadPoint load = loads().get(0);
        assertEquals(1, loads().size());
        assertEquals(player.getUUID(), load.entityId());
        // World (11, 64, 0) minus the pose position is (1, 0, 0); undoing the quarter turn maps
        // world +x to local +z, and y is half the player's 1.8 height, giving (0, 0.9, 1).
        assertEquals(0, new Vector3d(0, 0.9, 1).distance(load.localPosition()), 1e-6);
    }

    @Test
    void physicsTickAppliesGravityInSubLevelFrameTimesMassAndStep() throws IOException {
        put(new ServerPlayer(PLAYER));
        configure("massMultiplier", "3.0");
        DimensionPhysicsData.setGravity(level, new Vector3d(10, 0, 0));
        tick(1);
        QueuedForceGroup.PointForce applied = forces().get(0);
        // Local gravity (0, 0, 10) times mass 1, times multiplier 3, times the 0.05 s step is 1.5
        // along local z.
        assertEquals(0, new Vector3d(0, 0, 1.5).distance(applied.force()), 1e-9);
        assertEquals(0, new Vector3d(0, 0.9, 1).distance(applied.point()), 1e-6);
    }

    @Test
    void debugReportsLoadCentreFromHullCentreOfMass() {
        ServerPlayer player = put(new ServerPlayer(PLAYER));
        tick(1);
        // The load (0, 0.9, 1) minus the hull's centre of mass (0.5, 0, 0) gives the offset -0.50,
        // 0.90, 1.00.
        assertEquals("Mob load: 1 entities, 1.00 mass | load center offset from ship COM: -0.50, 0.90, 1.00", debug(player));
    }

    @Test
    void removedSubLevelAndUnloadedLevelDropTheirState() {
        put(new ServerPlayer(PLAYER));
        tick(1);
        // Removing through the container tells its observers, so the manager must drop this ship's
        // loads and stats.
        ServerSubLevelContainer.getContainer(level).remove(ship, SubLevelRemovalReason.REMOVED);
        assertTrue(loads().isEmpty());
        assertEquals(0, MobGravityManager.forLevel(level).stats(ship.getUniqueId()).entityCount());
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        assertNull(MobGravityManager.forLevel(level));
    }
}
