/*
 * Ticks every entity carrying a Heartroot stack component and counts its decay timer down by the
 * frame time. Each time the timer runs out, one stack is removed, the slow effect is swapped down
 * a tier, any partial hit progress is discarded, and the timer restarts at the stored decay
 * length. The component is removed once both the stack count and hit progress are zero, so idle
 * victims stop being ticked.
 */
package fendarix.wonderweapon.weapon.daggers.heartroot;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.server.core.entity.effect.EffectControllerComponent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

public class HeartrootStackDecaySystem extends EntityTickingSystem<EntityStore> {
    private final ComponentType<EntityStore, HeartrootStackComponent> stackComponentType;

    public HeartrootStackDecaySystem(@Nonnull ComponentType<EntityStore, HeartrootStackComponent> stackComponentType) {
        this.stackComponentType = stackComponentType;
    }

    @Nonnull
    @Override
    public Query<EntityStore> getQuery() {
        // Matches only entities that have the stack component, so the system never ticks untouched
        // entities.
        return Query.and(this.stackComponentType);
    }

    @Override
    public boolean isParallel(int archetypeChunkSize, int taskCount) {
        // Always false, so entities are ticked one at a time rather than split across tasks.
        return false;
    }

    @Override
    public void tick(float dt, int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk,
            @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer) {
        // As in the interaction, nothing decays until all five slow effects resolve.
        if (!HeartrootSlowEffects.resolve())
            return;
        HeartrootStackComponent stackComponent = archetypeChunk.getComponent(index, this.stackComponentType);
        if (stackComponent == null)
            return;
        Ref<EntityStore> targetRef = archetypeChunk.getReferenceTo(index);
        if (!targetRef.isValid())
            return;

        // Removes a leftover component that holds neither stacks nor partial hits before any timer
        // work.
        if (stackComponent.getCurrentStacks() <= 0 && stackComponent.getHitsSinceLastStack() <= 0) {
            commandBuffer.removeComponent(targetRef, this.stackComponentType);
            return;
        }

        // Example: a timer at 3.0 with a 0.05 second frame becomes 2.95; only at zero or below
        // does a stack decay.
        float newTimer = stackComponent.getDecayTimerSeconds() - dt;
        if (newTimer > 0f) {
            stackComponent.setDecayTimerSeconds(newTimer);
            return;
        }

        float decaySeconds = stackComponent.getStackDecaySeconds();
        // Restarting at the full length means stacks fall one per period: with 3 stacks and a 3
        // second decay, after 3, 6 and 9 seconds without hits.
        stackComponent.setDecayTimerSeconds(decaySeconds);

        // Snapshot the prior stack count so we can swap the previous Slow_N
        // effect off and the new (lower) one on via HeartrootSlowEffects.swap.
        EffectControllerComponent effectController = store.getComponent(targetRef,
                EffectControllerComponent.getComponentType());

        if (stackComponent.getCurrentStacks() > 0) {
            int previousStack = stackComponent.getCurrentStacks();
            stackComponent.decrementStacks();
            int nextStack = stackComponent.getCurrentStacks();
            // Without an effect controller the count still drops but no effect is changed.
            if (effectController != null) {
                HeartrootSlowEffects.swap(targetRef, effectController, commandBuffer,
                        previousStack, nextStack, decaySeconds);
            }
        }

        // Partial progress toward a stack is lost at the first expiry rather than decaying
        // gradually.
        if (stackComponent.getHitsSinceLastStack() > 0) {
            stackComponent.resetHitsSinceLastStack();
        }

        // Checked again after decrementing, so the expiry that takes the last stack also removes
        // the component in the same tick.
        if (stackComponent.getCurrentStacks() <= 0 && stackComponent.getHitsSinceLastStack() <= 0) {
            commandBuffer.removeComponent(targetRef, this.stackComponentType);
        }
    }
}
