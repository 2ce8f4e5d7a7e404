/*
 * Per-victim Heartroot slow state: hits accumulated toward the next stack, the current stack
 * count, the countdown to the next decay, and the decay length that countdown resets to. The
 * on-hit interaction creates and fills it, and the decay system counts it down and removes it once
 * empty. Three of the fields are written by the codec, and clone copies all four.
 */
package fendarix.wonderweapon.weapon.daggers.heartroot;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class HeartrootStackComponent implements Component<EntityStore> {
    /**
     * Null until setComponentType is called, so getComponentType must not be used before that
     * registration.
     */
    private static ComponentType<EntityStore, HeartrootStackComponent> COMPONENT_TYPE;

    /**
     * stackDecaySeconds has no key here, so a decoded instance keeps the 3 second default until
     * the next hit sets it.
     */
    public static final BuilderCodec<HeartrootStackComponent> CODEC = BuilderCodec
            .builder(HeartrootStackComponent.class, HeartrootStackComponent::new)
            .append(new KeyedCodec<>("HitsSinceLastStack", Codec.INTEGER),
                    HeartrootStackComponent::setHitsSinceLastStack,
                    HeartrootStackComponent::getHitsSinceLastStack)
            .add().append(new KeyedCodec<>("CurrentStacks", Codec.INTEGER),
                    HeartrootStackComponent::setCurrentStacks,
                    HeartrootStackComponent::getCurrentStacks)
            .add().append(new KeyedCodec<>("DecayTimerSeconds", Codec.FLOAT),
                    HeartrootStackComponent::setDecayTimerSeconds,
                    HeartrootStackComponent::getDecayTimerSeconds)
            .add()
            .build();

    /**
     * Can exceed the per-stack threshold briefly within one hit; the interaction subtracts the
     * threshold right after.
     */
    private int hitsSinceLastStack;
    private int currentStacks;
    private float decayTimerSeconds;
    /**
     * Same 3 second default as the interaction's own decay setting.
     */
    private float stackDecaySeconds = 3.0f;

    public int getHitsSinceLastStack() {
        return this.hitsSinceLastStack;
    }

    public void setHitsSinceLastStack(int hitsSinceLastStack) {
        this.hitsSinceLastStack = hitsSinceLastStack;
    }

    public int getCurrentStacks() {
        return this.currentStacks;
    }

    public void setCurrentStacks(int currentStacks) {
        this.currentStacks = currentStacks;
    }

    public float getDecayTimerSeconds() {
        return this.decayTimerSeconds;
    }

    public void setDecayTimerSeconds(float decayTimerSeconds) {
        this.decayTimerSeconds = decayTimerSeconds;
    }

    public float getStackDecaySeconds() {
        return this.stackDecaySeconds;
    }

    public void setStackDecaySeconds(float stackDecaySeconds) {
        this.stackDecaySeconds = stackDecaySeconds;
    }

    public void addHitsSinceLastStack(int count) {
        this.hitsSinceLastStack += count;
    }

    public void resetHitsSinceLastStack() {
        this.hitsSinceLastStack = 0;
    }

    public void incrementStacks() {
        this.currentStacks++;
    }

    public void decrementStacks() {
        // Guarded so repeated decay never drives the count below zero.
        if (this.currentStacks > 0) {
            this.currentStacks--;
        }
    }

    public static ComponentType<EntityStore, HeartrootStackComponent> getComponentType() {
        return COMPONENT_TYPE;
    }

    public static void setComponentType(ComponentType<EntityStore, HeartrootStackComponent> type) {
        COMPONENT_TYPE = type;
    }

    /**
     * Copies stackDecaySeconds too, unlike the codec, so clones keep the tuned decay length.
     */
    @Override
    public Component<EntityStore> clone() {
        HeartrootStackComponent copy = new HeartrootStackComponent();
        copy.hitsSinceLastStack = this.hitsSinceLastStack;
        copy.currentStacks = this.currentStacks;
        copy.decayTimerSeconds = this.decayTimerSeconds;
        copy.stackDecaySeconds = this.stackDecaySeconds;
        return copy;
    }
}
