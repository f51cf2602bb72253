// Stand-in for Minecraft's Slime: its size picks the slime mass table.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class Slime extends LivingEntity {
    private int size = 1;

    public Slime(EntityType type) {
        super(type);
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
