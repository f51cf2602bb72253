// Stand-in for Minecraft's LivingEntity: always alive here, and an adult unless set a baby.
package net.minecraft.world.entity;

public class LivingEntity extends Entity {
    private boolean baby;

    public LivingEntity(EntityType type) {
        super(type);
    }

    public boolean isAlive() {
        return true;
    }

    public boolean isBaby() {
        return baby;
    }

    public void setBaby(boolean baby) {
        this.baby = baby;
    }
}
