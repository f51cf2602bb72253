/*
 * Pins the rules that settle each entity's mass and the scan's switches, the migration and
 * checking of entityMasses, the reading of data-pack files, and the failure replies of /mobgravity
 * debug. The helpers put every entity on HostTest's ship at one spot. masses() ticks once so that
 * a scan runs, then maps each load's entity to its mass, so an entity missing from the map got no
 * load. Tests that change the config call configure, which rewrites one key and reloads the file.
 */
package dev.create.mobgravity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.create.mobgravity.config.MobGravityConfig;
import dev.create.mobgravity.data.MobMassReloadListener;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import example.MobGravityHost;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Zombie;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MobGravityRulesTest extends HostTest {
    private Slime slime(int size) {
        Slime slime = put(new Slime(MobGravityHost.type("minecraft:slime", 0.52f * size, 0.52f * size)));
        slime.setSize(size);
        return slime;
    }

    /**
     * The baby flag is set before the entity is added.
     */
    private <T extends LivingEntity> T baby(T entity) {
        entity.setBaby(true);
        return put(entity);
    }

    private LivingEntity unlisted(String id, float width, float height) {
        return put(new LivingEntity(MobGravityHost.type(id, width, height)));
    }

    private static List<Double> massesOf(Map<UUID, Double> masses, Entity... entities) {
        return java.util.Arrays.stream(entities).map(entity -> masses.get(entity.getUUID())).toList();
    }

    // Mass precedence in resolveMass, and the switches of the scan.

    @Test
    void slimeSizeOnePicksSmallTwoMediumOthersLarge() {
        Slime small = slime(1), medium = slime(2), large = slime(3);
        // Size 1 takes the small entry, size 2 the medium one and size 3 the large one.
        assertEquals(List.of(0.25, 1.0, 4.0), massesOf(masses(), small, medium, large));
    }

    @Test
    void babyEntryWinsAndAdultEntryServesBabiesWithoutOne() {
        AgeableMob calf = baby(new AgeableMob(COW));
        AgeableMob lamb = baby(new AgeableMob(MobGravityHost.type("minecraft:sheep", 0.9f, 1.3f)));
        Zombie zombie = baby(new Zombie(MobGravityHost.type("minecraft:zombie", 0.6f, 1.95f)));
        LivingEntity notAgeable = baby(new LivingEntity(COW));
        // The calf gets a baby entry of 0.5, and the lamb falls back to 0.7 from the sheep's adult
        // entry. A plain LivingEntity of the cow type marked as a baby still weighs the adult
        // cow's 1.0.
        assertEquals(List.of(0.5, 0.7, 0.5, 1.0), massesOf(masses(), calf, lamb, zombie, notAgeable));
    }

    @Test
    void configBeatsDataPackAndUnlistedPlayerWeighsOne(@TempDir Path packs) throws IOException {
        Path file = Files.createDirectories(packs.resolve("pack/data/examplemod/mob_masses")).resolve("cow.json");
        // This pack gives the cow 9, but the config's cow=1.0 wins.
        Files.writeString(file, "{\"entity\": \"minecraft:cow\", \"mass\": 9}");
        HOST.reloadData(packs);
        LivingEntity cow = put(new AgeableMob(COW));
        // The type is unlisted and has a 2 × 2 box, yet as a ServerPlayer it weighs 1.0 rather
        // than a box estimate.
        ServerPlayer avatar = put(new ServerPlayer(MobGravityHost.type("examplemod:avatar", 2f, 2f)));
        assertEquals(List.of(1.0, 1.0), massesOf(masses(), cow, avatar));
    }

    @Test
    void boxEstimateIsClampedAndDroppedWhenEstimatingIsOff() throws IOException {
        LivingEntity mid = unlisted("examplemod:mid", 0.6f, 1.95f);
        LivingEntity tiny = unlisted("examplemod:tiny", 0.1f, 0.1f);
        LivingEntity huge = unlisted("examplemod:huge", 5f, 5f);
        List<Double> estimates = massesOf(masses(), mid, tiny, huge);
        // 70.2 equals 0.6 × 0.6 × 1.95 × 100, and the tiny and huge boxes land on the clamp ends
        // 0.5 and 1000.
        assertEquals(70.2, estimates.get(0), 1e-3);
        assertEquals(List.of(0.5, 1000.0), estimates.subList(1, 3));
        configure("estimateUnconfiguredMobMass", "false");
        // With estimating off, none of the three unlisted types gets a load, so the map is empty.
        assertTrue(masses().isEmpty());
    }

    @Test
    void multiplierScalesAndZeroDropsEveryLoad() throws IOException {
        LivingEntity cow = put(new AgeableMob(COW));
        configure("massMultiplier", "2.0");
        // The cow's 1.0 times 2.0. After that, a multiplier of 0 drops every load rather than
        // keeping zero-mass ones.
        assertEquals(2.0, masses().get(cow.getUUID()));
        configure("massMultiplier", "0.0");
        assertTrue(masses().isEmpty());
    }

    @Test
    void affectPlayersAndAffectMobsGateTheirKind() throws IOException {
        LivingEntity cow = put(new AgeableMob(COW));
        ServerPlayer player = put(new ServerPlayer(PLAYER));
        // Each configure reloads the file, and the tick inside masses() scans with the new switch.
        configure("affectPlayers", "false");
        assertEquals(List.of(cow.getUUID()), List.copyOf(masses().keySet()));
        configure("affectPlayers", "true");
        configure("affectMobs", "false");
        assertEquals(List.of(player.getUUID()), List.copyOf(masses().keySet()));
    }

    @Test
    void disabledEmptiesLoadsAndPhysicsAppliesNothing() throws IOException {
        put(new ServerPlayer(PLAYER));
        tick(1);
        // Disabling comes after a scan: the next tick empties the loads already made, and the
        // physics step then records no force.
        configure("enabled", "false");
        tick(1);
        assertTrue(loads().isEmpty());
        assertTrue(forces().isEmpty());
    }

    @Test
    void scanRunsOnlyEveryIntervalTicks() throws IOException {
        configure("scanIntervalTicks", "5");
        tick(1);
        put(new ServerPlayer(PLAYER));
        // With an interval of 5, the four ticks after placing bring no scan; the fifth, which is
        // the sixth tick overall, does.
        tick(4);
        assertTrue(loads().isEmpty());
        tick(1);
        assertEquals(1, loads().size());
    }

    // Migration of entityMasses on load.

    @Test
    void editedListIsKeptAndZeroDefaultsAppendedForUnlistedIdsOnly() throws IOException {
        // This is not the previous default list, so the user's entries stay in order and default
        // ids missing from it are appended at 0.0, with allay first.
        edit("entityMasses", "[\"minecraft:cow=3.0\", \"minecraft:bat=2.0\"]");
        HOST.loadConfigs(configFolder, false);
        List<? extends String> masses = MobGravityConfig.ENTITY_MASSES.get();
        assertEquals(List.of("minecraft:cow=3.0", "minecraft:bat=2.0", "minecraft:allay=0.0"), masses.subList(0, 3));
        // bat was listed already, so no bat=0.0 is added.
        assertFalse(masses.contains("minecraft:bat=0.0"));
        assertTrue(Files.readString(configFile()).contains("\"minecraft:wither=0.0\""));
    }

    @Test
    void fileIsNotRewrittenWhenNothingChanged() throws IOException {
        // The extra spaces parse to the same value, and saving the file would change its text, so
        // the load must leave the file alone.
        edit("enabled", "  true");
        String typed = Files.readString(configFile());
        HOST.loadConfigs(configFolder, false);
        assertEquals(typed, Files.readString(configFile()));
    }

    // Checks of entityMasses entries.

    @Test
    void malformedMassEntriesAreRejected() throws IOException {
        // Only cow=2.0 survives. The others lack '=', have two, use upper case, or give NaN, a
        // negative mass or a mass above the maximum.
        configure("entityMasses", "[\"minecraft:cow=2.0\", \"minecraft:pig\", \"minecraft:pig=1=2\", \"Minecraft:Pig=1\", "
            + "\"minecraft:pig=NaN\", \"minecraft:pig=-1\", \"minecraft:pig=1000001\"]");
        assertEquals(List.of("minecraft:cow=2.0"), MobGravityConfig.ENTITY_MASSES.get());
    }

    // Data-pack files.

    @Test
    void badDataPackFileIsSkippedAlone(@TempDir Path packs) throws IOException {
        // The files sit in a nested folder, which the listener must still walk.
        Path folder = Files.createDirectories(packs.resolve("pack/data/examplemod/mob_masses/nested"));
        Files.writeString(folder.resolve("good.json"), "{\"entity\": \"examplemod:good\", \"mass\": 2.5}");
        Files.writeString(folder.resolve("zero.json"), "{\"entity\": \"examplemod:zero\", \"mass\": 0}");
        Files.writeString(folder.resolve("heavy.json"), "{\"entity\": \"examplemod:heavy\", \"mass\": 1001}");
        Files.writeString(folder.resolve("keyless.json"), "{\"entity\": \"examplemod:keyless\"}");
        Files.writeString(folder.resolve("bad_id.json"), "{\"entity\": \"Bad Id\", \"mass\": 1}");
        HOST.reloadData(packs);
        assertEquals(2.5, MobMassReloadListener.getMass(ResourceLocation.parse("examplemod:good")));
        for (String skipped : List.of("zero", "heavy", "keyless")) {
            // A zero mass, a mass of 1001 and a missing mass are each skipped and read back as
            // NaN, while good.json beside them still loads.
            assertTrue(Double.isNaN(MobMassReloadListener.getMass(ResourceLocation.parse("examplemod:" + skipped))));
        }
    }

    // Failures of /mobgravity debug.

    @Test
    void debugFailsWithoutEntityOffSubLevelOrWithoutManager() {
        // The cases are a null entity, then a player added with no sub-level, then a level without
        // a manager.
        assertEquals("This command requires an entity in a Sable sub-level.", debug(null));
        assertEquals("You are not tracked inside a Sable sub-level.",
            debug(MobGravityHost.place(level, null, new ServerPlayer(PLAYER), 0, 0, 0)));
        // This level is built directly rather than through createLevel, so it never gets the
        // container-ready announcement and no manager attaches to it.
        ServerLevel bare = new ServerLevel();
        ServerSubLevel raft = new ServerSubLevel(bare, POSE, new Vector3d());
        assertEquals("Mob Gravity has not attached to this level yet.",
            debug(MobGravityHost.place(bare, raft, new ServerPlayer(PLAYER), 0, 0, 0)));
    }
}
