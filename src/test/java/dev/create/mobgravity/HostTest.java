package dev.create.mobgravity;

import dev.create.mobgravity.physics.MobGravityManager;
import dev.create.mobgravity.physics.MobLoadPoint;
import dev.ryanhcode.sable.api.physics.force.ForceGroups;
import dev.ryanhcode.sable.api.physics.force.QueuedForceGroup;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;
import dev.ryanhcode.sable.platform.SableEventPlatform;
import dev.ryanhcode.sable.sublevel.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import example.MobGravityHost;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** The mod is constructed once, as the host does; each test gets default config, the sample data pack and a fresh ship. */
abstract class HostTest {
    static final MobGravityHost HOST = new MobGravityHost();
    static final EntityType COW = MobGravityHost.type("minecraft:cow", 0.9f, 1.4f);
    static final EntityType PLAYER = MobGravityHost.type("minecraft:player", 0.6f, 1.8f);
    /** Turned a quarter about y: local +z points along world +x. */
    static final Pose3d POSE = new Pose3d(new Vector3d(10, 64, 0), new Quaterniond().rotateY(Math.PI / 2));

    static {
        HOST.registerCommands();
    }

    @TempDir
    Path configFolder;
    ServerLevel level;
    ServerSubLevel ship;

    @BeforeEach
    void start() throws IOException {
        HOST.loadConfigs(configFolder, false);
        HOST.reloadData(Path.of("stubs/datapacks"));
        level = MobGravityHost.createLevel();
        ship = MobGravityHost.addSubLevel(level, POSE, new Vector3d(0.5, 0, 0));
        DimensionPhysicsData.setGravity(level, new Vector3d(0, -10, 0));
    }

    Path configFile() {
        return configFolder.resolve("create_mob_gravity-server.toml");
    }

    void edit(String key, String value) throws IOException {
        Files.writeString(configFile(), Files.readString(configFile())
            .replaceAll("(?m)^" + key + " = .*$", Matcher.quoteReplacement(key + " = " + value)));
    }

    /** Edits one key in the config file, then has the host reload it. */
    void configure(String key, String value) throws IOException {
        edit(key, value);
        HOST.loadConfigs(configFolder, true);
    }

    <T extends LivingEntity> T put(T entity) {
        return MobGravityHost.place(level, ship, entity, 11, 64, 0);
    }

    void tick(int ticks) {
        MobGravityHost.tickServer(new MinecraftServer(level), level, ticks);
    }

    List<MobLoadPoint> loads() {
        return MobGravityManager.forLevel(level).loads(ship.getUniqueId());
    }

    /** One server tick, then the mass of each load by entity. */
    Map<UUID, Double> masses() {
        tick(1);
        return loads().stream().collect(Collectors.toMap(MobLoadPoint::entityId, MobLoadPoint::mass));
    }

    /** One physics step of 0.05 s, then what the ship's GRAVITY group recorded. */
    List<QueuedForceGroup.PointForce> forces() {
        SableEventPlatform.INSTANCE.firePhysicsTick(new SubLevelPhysicsSystem(level), 0.05);
        return ship.getOrCreateQueuedForceGroup(ForceGroups.GRAVITY.get()).getRecordedForces();
    }

    /** Runs /mobgravity debug as the entity and returns the reply. */
    static String debug(Entity entity) {
        StringBuilder reply = new StringBuilder();
        HOST.dispatcher.execute("mobgravity debug", new CommandSourceStack(entity, reply::append));
        return reply.toString();
    }
}
