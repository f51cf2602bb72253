// Stand-in for Minecraft's Piglin.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * Needs no Level, unlike Minecraft's constructor.
 */
public class Piglin extends LivingEntity {
    public Piglin(EntityType type) {
        super(type);
    }
}
