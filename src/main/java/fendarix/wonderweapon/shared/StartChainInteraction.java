/*
 * Starts a separate interaction chain on the entity running this interaction. The codec requires a
 * RootInteraction asset ID, checked late against the root-interaction validator cache, and an
 * InteractionType. On first run, the entity's InteractionManager is read through the command
 * buffer and the root is looked up by ID. A fresh context is then built for the configured type,
 * and the chain it initializes is queued. This interaction is marked Finished as soon as the chain
 * is queued, and Failed when the buffer, the entity, the manager or the root is missing, so it
 * never waits on the chain it started.
 */
package fendarix.wonderweapon.shared;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.EnumCodec;
import com.hypixel.hytale.codec.validation.Validators;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.InteractionState;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.entity.InteractionManager;
import com.hypixel.hytale.server.core.modules.interaction.InteractionModule;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.RootInteraction;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.SimpleInstantInteraction;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

/**
 * Starts a root interaction as its own server-run chain, attached to the user.
 */
public class StartChainInteraction extends SimpleInstantInteraction {

    /**
     * Both keys carry nonNull validators. RootInteraction also gets a late validator taken from
     * RootInteraction.VALIDATOR_CACHE, so the ID is checked against root interactions after assets
     * load, not just for presence.
     */
    public static final BuilderCodec<StartChainInteraction> CODEC = BuilderCodec
            .builder(StartChainInteraction.class, StartChainInteraction::new, SimpleInstantInteraction.CODEC)
            .documentation(
                    "Starts a root interaction as its own server-run chain on the user. The client does not predict it, so nothing it applies is rolled back when the chain that started it is cancelled on the client.")
            .append(new KeyedCodec<>("RootInteraction", Codec.STRING),
                    (i, v) -> i.rootInteraction = v,
                    i -> i.rootInteraction)
            .documentation("The root interaction to start.").addValidator(Validators.nonNull())
            .addValidatorLate(() -> RootInteraction.VALIDATOR_CACHE.getValidator().late()).add()
            .append(new KeyedCodec<>("InteractionType", new EnumCodec<>(InteractionType.class)),
                    (i, v) -> i.interactionType = v,
                    i -> i.interactionType)
            .documentation(
                    "The interaction type the new chain runs as. It decides the held item and which running chains it is blocked by.")
            .addValidator(Validators.nonNull()).add().build();

    /**
     * Asset ID resolved through RootInteraction.getAssetMap on every run, not cached.
     */
    private String rootInteraction;
    /**
     * Type the new chain runs as. It is independent of the type parameter of firstRun, which this
     * class never reads.
     */
    private InteractionType interactionType;

    @Override
    protected void firstRun(@Nonnull InteractionType type, @Nonnull InteractionContext context,
            @Nonnull CooldownHandler cooldownHandler) {
        CommandBuffer<EntityStore> commandBuffer = context.getCommandBuffer();
        Ref<EntityStore> ref = context.getEntity();
        // Unlike the other shared interactions, failure here is reported by setting the state to
        // Failed rather than only returning.
        if (commandBuffer == null || !ref.isValid()) {
            context.getState().state = InteractionState.Failed;
            return;
        }
        InteractionManager interactionManager = commandBuffer.getComponent(ref,
                InteractionModule.get().getInteractionManagerComponent());
        // An ID missing from the asset map yields null and fails this interaction.
        RootInteraction root = RootInteraction.getAssetMap().getAsset(this.rootInteraction);
        if (interactionManager == null || root == null) {
            context.getState().state = InteractionState.Failed;
            return;
        }
        // A new context is built instead of reusing the current one, so the new chain carries its
        // own interaction type and state.
        InteractionContext chainContext = InteractionContext.forInteraction(interactionManager, ref,
                this.interactionType, commandBuffer);
        // The chain from initChain is handed to queueExecuteChain, and nothing here waits for it
        // to run or finish.
        interactionManager.queueExecuteChain(interactionManager.initChain(this.interactionType, chainContext, root,
                false));
        // Finished is set whatever later happens to the queued chain.
        context.getState().state = InteractionState.Finished;
    }
}
