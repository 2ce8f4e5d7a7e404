/*
 * Stand-in for the host's InteractionChain: one run of a root interaction. Each tick it runs the
 * root's interactions in order from where it stands: an interaction reporting NotFinished is run
 * again next tick (with the time since it began), Finished moves on to the next one in the same
 * tick, Failed ends the chain. Chains forked from it (one per target a selection hits) are ticked
 * after it.
 */
package com.hypixel.hytale.server.core.entity;

import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.protocol.InteractionState;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.Interaction;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.RootInteraction;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class InteractionChain {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final int chainId = NEXT_ID.getAndIncrement();
    private final InteractionType type;
    private final InteractionContext context;
    private final RootInteraction initialRootInteraction;
    private final Map<Integer, InteractionChain> forkedChains = new LinkedHashMap<>();
    private InteractionState serverState = InteractionState.NotFinished;
    private int operationIndex;
    private boolean firstRun = true;
    private float time;
    private boolean released;

    public InteractionChain(InteractionType type, InteractionContext context, RootInteraction root) {
        this.type = type;
        this.context = context;
        this.initialRootInteraction = root;
        context.setChain(this);
    }

    public int getChainId() {
        return chainId;
    }

    public InteractionContext getContext() {
        return context;
    }

    public RootInteraction getInitialRootInteraction() {
        return initialRootInteraction;
    }

    public InteractionState getServerState() {
        return serverState;
    }

    void setServerState(InteractionState serverState) {
        this.serverState = serverState;
    }

    public Map<Integer, InteractionChain> getForkedChains() {
        return forkedChains;
    }

    /** Starts the root as a chain forked from this one, running in the given context. */
    public InteractionChain fork(InteractionContext forkContext, RootInteraction root) {
        InteractionChain fork = new InteractionChain(type, forkContext, root);
        forkedChains.put(fork.getChainId(), fork);
        return fork;
    }

    /** The user let go of the input that started the chain: charging interactions end. */
    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }

    /** Whether this chain and every chain forked from it have ended. */
    public boolean isDone() {
        return serverState != InteractionState.NotFinished && forkedChains.isEmpty();
    }

    void tick(CommandBuffer<EntityStore> commandBuffer, float dt, CooldownHandler cooldownHandler) {
        context.setCommandBuffer(commandBuffer);
        String[] ids = initialRootInteraction.getInteractionIds();
        while (serverState == InteractionState.NotFinished) {
            if (ids == null || operationIndex >= ids.length) {
                serverState = InteractionState.Finished;
                break;
            }
            Interaction interaction = Interaction.getAssetMap().getAsset(ids[operationIndex]);
            if (interaction == null) {
                serverState = InteractionState.Failed;
                break;
            }
            context.getState().state = InteractionState.NotFinished;
            interaction.tick(firstRun, time, type, context, cooldownHandler);
            InteractionState state = context.getState().state;
            if (state == InteractionState.NotFinished) {
                firstRun = false;
                time += dt;
                break;
            }
            if (state == InteractionState.Failed) {
                serverState = InteractionState.Failed;
                break;
            }
            operationIndex++;
            firstRun = true;
            time = 0.0f;
        }
        for (InteractionChain fork : forkedChains.values().toArray(new InteractionChain[0])) {
            fork.tick(commandBuffer, dt, cooldownHandler);
            if (fork.isDone()) forkedChains.remove(fork.getChainId());
        }
    }
}
