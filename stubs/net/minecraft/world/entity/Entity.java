// Stand-in for Minecraft's Entity: a type, a position and an id; the box comes from the type.
package net.minecraft.world.entity;

import java.util.UUID;

public class Entity {
    private final EntityType type;
    private final UUID uuid = UUID.randomUUID();
    private double x, y, z;

    public Entity(EntityType type) {
        this.type = type;
    }

    public EntityType getType() {
        return type;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getBbWidth() {
        return type.width();
    }

    public float getBbHeight() {
        return type.height();
    }

    public UUID getUUID() {
        return uuid;
    }
}
