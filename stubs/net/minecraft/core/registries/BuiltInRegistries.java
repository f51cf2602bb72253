// Stand-in for Minecraft's built-in registries: only the entity-type keys.
package net.minecraft.core.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

/**
 * Keys come straight from the type record here; nothing is registered, unlike Minecraft's
 * registry.
 */
public final class BuiltInRegistries {
    public static final EntityTypes ENTITY_TYPE = new EntityTypes();

    private BuiltInRegistries() {}

    public static final class EntityTypes {
        public ResourceLocation getKey(EntityType type) {
            return type.id();
        }
    }
}
