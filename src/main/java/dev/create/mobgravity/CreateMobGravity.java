/*
 * Wires the mod in when it is constructed. It registers the server config spec and hooks config
 * loading and reloading so the mass tables get built. It subscribes gravity management and physics
 * to Sable's sub-level-ready and physics-tick callbacks. It also attaches the server tick, level
 * unload, datapack reload and command listeners.
 */
package dev.create.mobgravity;

import dev.create.mobgravity.command.MobGravityCommands;
import dev.create.mobgravity.config.MobGravityConfig;
import dev.create.mobgravity.data.MobMassReloadListener;
import dev.create.mobgravity.physics.MobGravityManager;
import dev.create.mobgravity.physics.MobGravityPhysics;
import dev.ryanhcode.sable.platform.SableEventPlatform;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Mod entrypoint. Config listeners are registered on the mod bus; server ticks, level unloads,
 * resource-reload listening and commands are registered on the NeoForge event bus.
 */
@Mod(CreateMobGravity.MOD_ID)
public final class CreateMobGravity {
    public static final String MOD_ID = "create_mob_gravity";

    public CreateMobGravity(final IEventBus modEventBus, final ModContainer modContainer) {
        // Registered before the listeners below; the Loading and Reloading handlers compare the
        // event's spec against this same SPEC to ignore other configs.
        modContainer.registerConfig(ModConfig.Type.SERVER, MobGravityConfig.SPEC);
        modEventBus.addListener(MobGravityConfig::migratePreviousDefaults);
        modEventBus.addListener(MobGravityConfig::onConfigReloading);
        // Sable callbacks are attached through its platform hook rather than through either event
        // bus.
        SableEventPlatform.INSTANCE.onSubLevelContainerReady(MobGravityManager::onContainerReady);
        SableEventPlatform.INSTANCE.onPhysicsTick(MobGravityPhysics::onPhysicsTick);
        NeoForge.EVENT_BUS.addListener(MobGravityManager::onServerTick);
        NeoForge.EVENT_BUS.addListener(MobGravityManager::onLevelUnload);
        NeoForge.EVENT_BUS.addListener(MobMassReloadListener::onAddReloadListeners);
        NeoForge.EVENT_BUS.addListener(MobGravityCommands::onRegisterCommands);
    }
}
