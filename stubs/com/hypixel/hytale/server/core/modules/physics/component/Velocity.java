/* Stand-in for the host's Velocity: an entity's velocity and the change instructions given to it, kept in order. */
package com.hypixel.hytale.server.core.modules.physics.component;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.protocol.ChangeVelocityType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import org.joml.Vector3d;

import java.util.ArrayList;
import java.util.List;

public class Velocity implements Component<EntityStore> {
    private static final ComponentType<EntityStore, Velocity> TYPE =
            ComponentType.create(Velocity.class, Velocity::new);

    /** One change: the vector, its optional config and whether it adds to or sets the velocity. */
    public record Instruction(Vector3d velocity, Object config, ChangeVelocityType type) {
    }

    private final Vector3d velocity = new Vector3d();
    private final List<Instruction> instructions = new ArrayList<>();

    public static ComponentType<EntityStore, Velocity> getComponentType() {
        return TYPE;
    }

    /** Records the instruction and applies it to the velocity at once. */
    public void addInstruction(Vector3d change, Object config, ChangeVelocityType type) {
        Vector3d copy = new Vector3d(change);
        instructions.add(new Instruction(copy, config, type));
        if (type == ChangeVelocityType.Set) {
            velocity.set(copy);
        } else {
            velocity.add(copy);
        }
    }

    public List<Instruction> getInstructions() {
        return instructions;
    }

    public Vector3d getVelocity() {
        return velocity;
    }

    @Override
    public Velocity clone() {
        Velocity copy = new Velocity();
        copy.velocity.set(velocity);
        copy.instructions.addAll(instructions);
        return copy;
    }
}
