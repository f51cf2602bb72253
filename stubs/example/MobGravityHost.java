// Stand-in for the NeoForge host, and the program's start: it loads the mod the way NeoForge would
// and drives every job through the real buses and the physics host's hooks.
// Arguments: <config folder> <data-pack folder>, the latter holding packs that each hold data/<ns>/...
package example;

import com.mojang.brigadier.CommandDispatcher;

import dev.create.mobgravity.CreateMobGravity;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.physics.force.ForceGroups;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;
import dev.ryanhcode.sable.platform.SableEventPlatform;
import dev.ryanhcode.sable.sublevel.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Slime;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public final class MobGravityHost {
    public final IEventBus modBus = BusBuilder.builder().build();
    public final ModContainer container = new ModContainer(CreateMobGravity.MOD_ID);
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** Constructs the mod: once a run, since NeoForge.EVENT_BUS and the physics hooks are static. */
    public MobGravityHost() {
        new CreateMobGravity(modBus, container);
    }

    /** Reads each registered config from its file in the folder, then posts Loading or Reloading. */
    public void loadConfigs(Path folder, boolean reload) {
        for (ModConfig config : container.getConfigs()) {
            config.getSpec().load(folder.resolve(config.getFileName()));
            modBus.post(reload ? new ModConfigEvent.Reloading(config) : new ModConfigEvent.Loading(config));
        }
    }

    /** A data-pack reload: runs every listener that the mods add over the packs in the folder. */
    public void reloadData(Path packFolder) throws IOException {
        try (Stream<Path> packs = Files.list(packFolder)) {
            // Packs are ordered by folder name here, whereas the game stacks them in the order of
            // the selected pack list. Each listener also runs at once on this thread, whereas the
            // game's listeners prepare off-thread and apply after a barrier.
            ResourceManager resources = new ResourceManager(packs.filter(Files::isDirectory).sorted().toList());
            NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners().forEach(listener -> listener.reload(resources));
        }
    }

    public void registerCommands() {
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    /** A level whose sub-level container is ready, which the physics host announces. */
    public static ServerLevel createLevel() {
        ServerLevel level = new ServerLevel();
        SableEventPlatform.INSTANCE.fireContainerReady(level, new ServerSubLevelContainer(level));
        return level;
    }

    public static ServerSubLevel addSubLevel(ServerLevel level, Pose3d pose, Vector3d centerOfMass) {
        ServerSubLevel subLevel = new ServerSubLevel(level, pose, centerOfMass);
        ServerSubLevelContainer.getContainer(level).add(subLevel);
        return subLevel;
    }

    /** Adds the entity to the level at a world position, on the sub-level (none when null). */
    public static <T extends LivingEntity> T place(ServerLevel level, ServerSubLevel subLevel, T entity, double x, double y, double z) {
        entity.setPos(x, y, z);
        level.addFreshEntity(entity);
        if (subLevel != null) Sable.HELPER.track(entity, subLevel);
        return entity;
    }

    public static EntityType type(String id, float width, float height) {
        return new EntityType(ResourceLocation.parse(id), width, height);
    }

    public static void tickServer(MinecraftServer server, ServerLevel level, int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            level.tickTime();
            // Only ServerTickEvent.Post is posted each tick. NeoForge also posts
            // ServerTickEvent.Pre before the levels tick.
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        }
    }

    public static void main(String[] args) throws IOException {
        MobGravityHost host = new MobGravityHost();
        System.out.println("Constructed " + CreateMobGravity.class.getSimpleName());
        host.loadConfigs(Path.of(args[0]), false);
        System.out.println("Loaded config from " + args[0]);
        host.reloadData(Path.of(args[1]));
        System.out.println("Reloaded the data packs in " + args[1]);
        host.registerCommands();
        System.out.println("Registered commands");

        ServerLevel level = createLevel();
        DimensionPhysicsData.setGravity(level, new Vector3d(0, -9.81, 0));
        Pose3d pose = new Pose3d(new Vector3d(100, 64, -20), new Quaterniond().rotateY(Math.toRadians(90)).rotateX(Math.toRadians(10)));
        ServerSubLevel ship = addSubLevel(level, pose, new Vector3d(1.5, 0.5, -1));
        ServerPlayer player = place(level, ship, new ServerPlayer(type("minecraft:player", 0.6f, 1.8f)), 100, 65, -20);
        place(level, ship, new AgeableMob(type("minecraft:cow", 0.9f, 1.4f)), 102, 65, -21);
        place(level, ship, new AgeableMob(type("minecraft:cow", 0.45f, 0.7f)), 101, 65, -18).setBaby(true);
        place(level, ship, new Slime(type("minecraft:slime", 0.52f, 0.52f)), 99, 65, -19);
        place(level, ship, new LivingEntity(type("examplemod:capybara", 0.9f, 0.9f)), 98, 65, -22);
        place(level, ship, new LivingEntity(type("examplemod:unknown_beast", 0.6f, 0.8f)), 103, 65, -17);
        System.out.println("Sub-level " + ship.getUniqueId() + " carries 6 entities");

        tickServer(new MinecraftServer(level), level, 3);
        System.out.println("Ran 3 server ticks; game time " + level.getGameTime());

        SableEventPlatform.INSTANCE.firePhysicsTick(new SubLevelPhysicsSystem(level), 0.05);
        System.out.println("Physics tick (dt 0.05 s), GRAVITY forces in the sub-level's frame:");
        ship.getOrCreateQueuedForceGroup(ForceGroups.GRAVITY.get()).getRecordedForces().forEach(applied -> System.out.printf(
            "  force %s at %s%n", applied.force().toString(FORMAT), applied.point().toString(FORMAT)));

        System.out.println("> /mobgravity debug");
        host.dispatcher.execute("mobgravity debug", new CommandSourceStack(player, System.out::println));
    }

    private static final NumberFormat FORMAT = new DecimalFormat("0.000");
}
