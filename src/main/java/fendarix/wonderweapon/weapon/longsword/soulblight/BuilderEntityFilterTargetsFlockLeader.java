/*
 * Supplies the NPC asset builder for the flock-leader filter: build returns a new filter that
 * takes no settings, and readConfig reads nothing from the JSON, only recording where the filter
 * may be used before returning itself.
 */
package fendarix.wonderweapon.weapon.longsword.soulblight;

import com.google.gson.JsonElement;
import com.hypixel.hytale.server.npc.asset.builder.Builder;
import com.hypixel.hytale.server.npc.asset.builder.BuilderDescriptorState;
import com.hypixel.hytale.server.npc.asset.builder.BuilderSupport;
import com.hypixel.hytale.server.npc.asset.builder.ComponentContext;
import com.hypixel.hytale.server.npc.asset.builder.InstructionType;
import com.hypixel.hytale.server.npc.corecomponents.IEntityFilter;
import com.hypixel.hytale.server.npc.corecomponents.builders.BuilderEntityFilterBase;

import javax.annotation.Nonnull;

/**
 * Builder for {@link EntityFilterTargetsFlockLeader}.
 */
public class BuilderEntityFilterTargetsFlockLeader extends BuilderEntityFilterBase {

    @Nonnull
    @Override
    public EntityFilterTargetsFlockLeader build(@Nonnull BuilderSupport builderSupport) {
        // The filter carries no configuration, so nothing is taken from builderSupport and each
        // build yields an independent instance.
        return new EntityFilterTargetsFlockLeader();
    }

    @Nonnull
    @Override
    public String getShortDescription() {
        return "Matches an NPC that is hostile towards and locked on to this NPC's flock leader.";
    }

    @Nonnull
    @Override
    public String getLongDescription() {
        // The long description reuses the short text unchanged.
        return getShortDescription();
    }

    @Nonnull
    @Override
    public BuilderDescriptorState getBuilderDescriptorState() {
        return BuilderDescriptorState.Stable;
    }

    @Nonnull
    @Override
    public Builder<IEntityFilter> readConfig(@Nonnull JsonElement data) {
        // Only the context requirement is registered here (any instruction type,
        // NotSelfEntitySensor); the data argument is never read.
        requireContext(InstructionType.Any, ComponentContext.NotSelfEntitySensor);
        return this;
    }
}
