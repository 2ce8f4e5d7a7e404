/*
 * Holds the per-entity mutable state for Eclipsebound behaviour: vanish status, passive cooldowns,
 * moonlight garden tracking and the echo settings that EchoDamageSystem reads. Other code reads
 * and writes the public fields directly. CODEC declares no fields, so none of this state is
 * encoded by it.
 */
package fendarix.wonderweapon.weapon.daggers.eclipsebound;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.meta.DynamicMetaStore;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.Interaction;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

public class EclipseboundComponent implements Component<EntityStore> {
    /**
     * Not final, and null until assigned; isVanished passes it straight to the accessor.
     */
    public static ComponentType<EntityStore, EclipseboundComponent> TYPE;
    public static final BuilderCodec<EclipseboundComponent> CODEC = BuilderCodec.builder(EclipseboundComponent.class, EclipseboundComponent::new)
            .build();

    public boolean isVanished = false;
    public long vanishCooldownTotalMs = 0;
    public String pendingHeldState = null;
    public PassiveCooldown scorchCooldown = new PassiveCooldown();
    public PassiveCooldown nightPassiveCooldown = new PassiveCooldown();
    public DynamicMetaStore<Interaction> staminaRefundActivation = null;
    public long lastDayNightCheckMs = 0;
    public Ref<EntityStore> moonlightGardenRef = null;
    public boolean gardenVolumeValidated = false;
    public String gardenVolumeId = null;
    /**
     * Null means echoes are off for this entity, because EchoDamageSystem returns early when it is
     * unset.
     */
    public EchoSettings echoSettings = null;

    public static boolean isVanished(@Nonnull ComponentAccessor<EntityStore> accessor, @Nonnull Ref<EntityStore> ref) {
        EclipseboundComponent component = accessor.getComponent(ref, TYPE);
        // Entities without the component count as not vanished.
        return component != null && component.isVanished;
    }

    @Override
    public Component<EntityStore> clone() {
        EclipseboundComponent clone = new EclipseboundComponent();
        clone.isVanished = isVanished;
        clone.vanishCooldownTotalMs = vanishCooldownTotalMs;
        clone.pendingHeldState = pendingHeldState;
        // Cooldowns are copied so the clone's timers change independently; the refs, the meta
        // store and EchoSettings are shared, the last being an immutable record.
        clone.scorchCooldown = scorchCooldown.copy();
        clone.nightPassiveCooldown = nightPassiveCooldown.copy();
        clone.staminaRefundActivation = staminaRefundActivation;
        clone.lastDayNightCheckMs = lastDayNightCheckMs;
        clone.moonlightGardenRef = moonlightGardenRef;
        clone.gardenVolumeValidated = gardenVolumeValidated;
        clone.gardenVolumeId = gardenVolumeId;
        clone.echoSettings = echoSettings;
        return clone;
    }
}
