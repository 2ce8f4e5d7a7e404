/*
 * Holds the per-wielder state shared by the two Mortal Verdict interactions and the damage system:
 * a running hit count, the frozen stack count made from it, and the two percent values used to
 * compute the bonus. The count interaction raises pendingHits, the apply interaction moves that
 * count into stacks and fills in the percents, and the damage system only reads. The setters do no
 * range checks, so any int or float is stored as given.
 */
package fendarix.wonderweapon.weapon.greatsword.godslayer;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/**
 * State carried by a God Slayer wielder.
 *
 * <ul>
 *   <li><b>stacks</b> — snapshot of pendingHits taken by
 *       {@link MortalVerdictStacksApplyInteraction}. Functions as the current
 *       damage-buff stack count.</li>
 *   <li><b>pendingHits</b> — incremented by
 *       {@link MortalVerdictStacksCountInteraction}.</li>
 * </ul>
 */
public class MortalVerdictStacksComponent implements Component<EntityStore> {

    /**
     * This stays null until setComponentType is called. Both interactions and the damage system
     * look the component up with it, so it must be set before any of them run.
     */
    private static ComponentType<EntityStore, MortalVerdictStacksComponent> COMPONENT_TYPE;

    /**
     * The codec declares no keys, so none of the four fields is read or written through it.
     */
    public static final BuilderCodec<MortalVerdictStacksComponent> CODEC = BuilderCodec.builder(
            MortalVerdictStacksComponent.class, MortalVerdictStacksComponent::new).build();

    /** Frozen stack count; used for the damage buff while the signature effect is active. */
    private int stacks;

    /** Hits counted so far, not yet frozen. */
    private int pendingHits;

    /** Per-stack damage bonus (percent) — synced from tuning when the stacks are applied. */
    private float bonusPercentPerStack;

    /** Absolute cap on damage bonus (percent) — synced from tuning when the stacks are applied. */
    private float maxBonusPercent;

    public int getStacks() {
        return this.stacks;
    }

    public void setStacks(int stacks) {
        this.stacks = stacks;
    }

    public int getPendingHits() {
        return this.pendingHits;
    }

    public void setPendingHits(int pendingHits) {
        this.pendingHits = pendingHits;
    }

    public float getBonusPercentPerStack() {
        return this.bonusPercentPerStack;
    }

    public void setBonusPercentPerStack(float bonusPercentPerStack) {
        this.bonusPercentPerStack = bonusPercentPerStack;
    }

    public float getMaxBonusPercent() {
        return this.maxBonusPercent;
    }

    public void setMaxBonusPercent(float maxBonusPercent) {
        this.maxBonusPercent = maxBonusPercent;
    }

    /**
     * The increment is unbounded, so repeated hits without an apply keep raising the count.
     */
    public void incrementPendingHits() {
        this.pendingHits++;
    }

    public static ComponentType<EntityStore, MortalVerdictStacksComponent> getComponentType() {
        return COMPONENT_TYPE;
    }

    public static void setComponentType(ComponentType<EntityStore, MortalVerdictStacksComponent> componentType) {
        COMPONENT_TYPE = componentType;
    }

    /**
     * Copies all four fields; a field added to this class must be copied here too, or clones lose
     * it.
     */
    @Override
    public Component<EntityStore> clone() {
        MortalVerdictStacksComponent copy = new MortalVerdictStacksComponent();
        copy.stacks = this.stacks;
        copy.pendingHits = this.pendingHits;
        copy.bonusPercentPerStack = this.bonusPercentPerStack;
        copy.maxBonusPercent = this.maxBonusPercent;
        return copy;
    }
}
