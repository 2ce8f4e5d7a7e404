/*
 * Stand-in for the host's Interaction asset: one step of a root interaction, run by an interaction
 * chain. CODEC decodes an interaction by the type its "Type" key names (types are registered by id);
 * ABSTRACT_CODEC is the base of every type's codec and gives the asset its id. CONTEXT_META_REGISTRY
 * hands out the keys of the meta objects a chain's context carries.
 */
package com.hypixel.hytale.server.core.modules.interaction.interaction.config;

import com.hypixel.hytale.assetstore.codec.AssetBuilderCodec;
import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.assetstore.map.JsonAssetWithMap;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.lookup.CodecMapCodec;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.protocol.WaitForDataFrom;
import com.hypixel.hytale.server.core.asset.HytaleAssetStore;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.meta.MetaRegistry;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;

public abstract class Interaction implements JsonAssetWithMap<String, DefaultAssetMap<String, Interaction>> {
    public static final CodecMapCodec<Interaction> CODEC = new CodecMapCodec<>();
    public static final BuilderCodec<Interaction> ABSTRACT_CODEC = AssetBuilderCodec.builder(Interaction.class, null,
                    Codec.STRING, (interaction, id) -> interaction.id = id, interaction -> interaction.id,
                    (interaction, data) -> { }, interaction -> null)
            .build();
    public static final MetaRegistry<InteractionContext> CONTEXT_META_REGISTRY = new MetaRegistry<>();

    private static final HytaleAssetStore<String, Interaction, DefaultAssetMap<String, Interaction>> ASSET_STORE =
            HytaleAssetStore.builder(Interaction.class, new DefaultAssetMap<String, Interaction>())
                    .setPath("Item/Interactions").setCodec(CODEC).setKeyFunction(Interaction::getId).build();

    protected String id;

    public static HytaleAssetStore<String, Interaction, DefaultAssetMap<String, Interaction>> getAssetStore() {
        return ASSET_STORE;
    }

    public static DefaultAssetMap<String, Interaction> getAssetMap() {
        return ASSET_STORE.getAssetMap();
    }

    @Override
    public String getId() {
        return id;
    }

    /** Which side this interaction waits on for its data; the stand-in runs everything on the server. */
    public WaitForDataFrom getWaitForDataFrom() {
        return WaitForDataFrom.None;
    }

    /** Runs one tick of this interaction in the chain's context; it reports its state through context.getState(). */
    public final void tick(boolean firstRun, float time, InteractionType type, InteractionContext context,
                           CooldownHandler cooldownHandler) {
        tick0(firstRun, time, type, context, cooldownHandler);
    }

    /**
     * One tick: {@code firstRun} on the first tick of this step, {@code time} the seconds since it
     * began. The state stays NotFinished (run again next tick) unless set to Finished or Failed.
     */
    protected abstract void tick0(boolean firstRun, float time, InteractionType type, InteractionContext context,
                                  CooldownHandler cooldownHandler);
}
