// Stand-in for Minecraft's ServerLevel: its game time and the entities added to it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final List<Entity> entities = new ArrayList<>();
    private long gameTime;

    public long getGameTime() {
        return gameTime;
    }

    public void tickTime() {
        gameTime++;
    }

    public void addFreshEntity(Entity entity) {
        entities.add(entity);
    }

    public Iterable<Entity> getAllEntities() {
        return entities;
    }
}
