/*
 * Stand-in for the host's InteractionManager: the component holding an entity's interaction chains
 * and its cooldowns. A queued chain whose root cooldown is running fails; otherwise the cooldown
 * starts and the chain runs from the next tick. Each tick runs down the cooldowns, advances every
 * running chain and drops the chains that have ended.
 */
package com.hypixel.hytale.server.core.entity;

import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.protocol.InteractionCooldown;
import com.hypixel.hytale.protocol.InteractionState;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.RootInteraction;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InteractionManager implements Component<EntityStore> {
    private final CooldownHandler cooldownHandler = new CooldownHandler();
    private final Map<Integer, InteractionChain> chains = new LinkedHashMap<>();
    private final List<InteractionChain> queued = new ArrayList<>();

    /** The running chains by chain id. */
    public Map<Integer, InteractionChain> getChains() {
        return chains;
    }

    /**
     * A chain running the root in the given context; it runs once queued. {@code predicted} tells
     * whether the client predicts it; the stand-in has no client, so it changes nothing.
     */
    public InteractionChain initChain(InteractionType type, InteractionContext context, RootInteraction root,
                                      boolean predicted) {
        return new InteractionChain(type, context, root);
    }

    public void queueExecuteChain(InteractionChain chain) {
        InteractionCooldown cooldown = chain.getInitialRootInteraction().getCooldown();
        if (cooldown != null) {
            String id = cooldown.cooldownId != null ? cooldown.cooldownId : chain.getInitialRootInteraction().getId();
            if (cooldownHandler.isOnCooldown(id)) {
                chain.setServerState(InteractionState.Failed);
                return;
            }
            cooldownHandler.startCooldown(id, cooldown.cooldown);
        }
        queued.add(chain);
    }

    public void tick(CommandBuffer<EntityStore> commandBuffer, float dt) {
        cooldownHandler.tick(dt);
        for (InteractionChain chain : queued) {
            chains.put(chain.getChainId(), chain);
        }
        queued.clear();
        for (InteractionChain chain : chains.values().toArray(new InteractionChain[0])) {
            chain.tick(commandBuffer, dt, cooldownHandler);
            if (chain.isDone()) chains.remove(chain.getChainId());
        }
    }

    @Override
    public InteractionManager clone() {
        return new InteractionManager();
    }
}
