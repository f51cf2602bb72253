// Stand-in for Minecraft's EntityType: its registry id and its collision box.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;

public record EntityType(ResourceLocation id, float width, float height) {
}
