// Stand-in for Minecraft's Zombie.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * Needs no Level, unlike Minecraft's constructor.
 */
public class Zombie extends LivingEntity {
    public Zombie(EntityType type) {
        super(type);
    }
}
