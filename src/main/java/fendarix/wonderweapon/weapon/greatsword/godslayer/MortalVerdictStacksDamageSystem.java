/*
 * Raises outgoing damage for God Slayer attacks by a bonus built from the attacker's frozen
 * stacks. Each damage event must pass a chain of early exits: a positive amount, an interaction
 * type in the metadata, and an entity source with a valid reference. After that come a held item
 * whose id contains the God Slayer fragment, the signature effect active on the attacker, and a
 * MortalVerdictStacksComponent with stacks above zero. Only then is the amount multiplied, and any
 * failed check leaves the damage untouched.
 */
package fendarix.wonderweapon.weapon.greatsword.godslayer;

import com.hypixel.hytale.component.Archetype;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.SystemGroup;
import com.hypixel.hytale.component.dependency.Dependency;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.server.core.entity.effect.EffectControllerComponent;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageEventSystem;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageModule;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import fendarix.wonderweapon.shared.AssetIndexUtil;

/**
 * Applies a strength buff to God Slayer damage events that originate from an
 * interaction done while the GodSlayer_Signature effect is active. The buff
 * scales with the frozen stacks, capped to
 * {@link MortalVerdictStacksComponent#getMaxBonusPercent()} percent.
 */
public class MortalVerdictStacksDamageSystem extends DamageEventSystem {

    private static final String GOD_SLAYER_ITEM_ID_FRAGMENT = "FendaRix_God_Slayer";
    private static final String SIGNATURE_EFFECT_ID = "GodSlayer_Signature";

    @Nonnull
    @Override
    public Set<Dependency<EntityStore>> getDependencies() {
        return Set.of();
    }

    /**
     * No components are required of the damaged entity, because every filter in handle concerns
     * the attacker.
     */
    @Nonnull
    @Override
    public Query<EntityStore> getQuery() {
        return Archetype.empty();
    }

    @Nullable
    @Override
    public SystemGroup<EntityStore> getGroup() {
        return DamageModule.get().getFilterDamageGroup();
    }

    @Override
    public void handle(int index,
                       @Nonnull ArchetypeChunk<EntityStore> archetypeChunk,
                       @Nonnull Store<EntityStore> store,
                       @Nonnull CommandBuffer<EntityStore> commandBuffer,
                       @Nonnull Damage damage) {
        if (damage.getAmount() <= 0) return;
        if (damage.getIfPresentMetaObject(Damage.INTERACTION_TYPE) == null) return;

        if (!(damage.getSource() instanceof Damage.EntitySource entitySource)) return;

        Ref<EntityStore> attackerRef = entitySource.getRef();
        if (!attackerRef.isValid()) return;

        ItemStack heldItem = InventoryComponent.getItemInHand(store, attackerRef);
        if (heldItem == null || heldItem.isEmpty()) return;
        // This is a substring match, so any item id containing the fragment qualifies.
        if (!heldItem.getItemId().contains(GOD_SLAYER_ITEM_ID_FRAGMENT)) return;

        EffectControllerComponent attackerEffects =
            store.getComponent(attackerRef, EffectControllerComponent.getComponentType());
        if (attackerEffects == null) return;

        // The index is resolved on every event, and Integer.MIN_VALUE is treated as an unknown
        // effect that disables the bonus.
        int signatureIndex = AssetIndexUtil.resolveEffectIndex(SIGNATURE_EFFECT_ID);
        if (signatureIndex == Integer.MIN_VALUE) return;
        if (!attackerEffects.hasEffect(signatureIndex)) return;

        MortalVerdictStacksComponent stacksComponent =
            store.getComponent(attackerRef, MortalVerdictStacksComponent.getComponentType());
        if (stacksComponent == null) return;

        int stacks = stacksComponent.getStacks();
        // Zero stacks, as after an apply with no counted hits, skip the multiplication entirely.
        if (stacks <= 0) return;

        // The percents become fractions and the product is capped. With 5 and 50, four stacks give
        // min(0.20, 0.50) = 0.20, so 10 damage becomes 12; twelve stacks give min(0.60, 0.50) =
        // 0.50, so 10 damage becomes 15.
        float bonusPerStack = stacksComponent.getBonusPercentPerStack() / 100f;
        float maxBonus = stacksComponent.getMaxBonusPercent() / 100f;
        float bonus = Math.min(stacks * bonusPerStack, maxBonus);

        damage.setAmount(damage.getAmount() * (1f + bonus));
    }
}
