/* Stand-in for the host's Builder: reads an NPC core component's JSON settings and builds the component. */
package com.hypixel.hytale.server.npc.asset.builder;

import com.google.gson.JsonElement;

import javax.annotation.Nonnull;

public interface Builder<T> {
    @Nonnull
    T build(@Nonnull BuilderSupport builderSupport);

    @Nonnull
    Builder<T> readConfig(@Nonnull JsonElement data);

    @Nonnull
    String getShortDescription();

    @Nonnull
    String getLongDescription();

    @Nonnull
    BuilderDescriptorState getBuilderDescriptorState();
}
