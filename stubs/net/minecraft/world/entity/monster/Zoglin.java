// Stand-in for Minecraft's Zoglin.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * Needs no Level, unlike Minecraft's constructor.
 */
public class Zoglin extends LivingEntity {
    public Zoglin(EntityType type) {
        super(type);
    }
}
