/*
 * Stand-in for the host's BuilderEntityFilterBase: base of the builders that make entity filters;
 * keeps the instruction contexts a filter declares it needs, so the loader can check where it is used.
 */
package com.hypixel.hytale.server.npc.corecomponents.builders;

import com.hypixel.hytale.server.npc.asset.builder.Builder;
import com.hypixel.hytale.server.npc.asset.builder.ComponentContext;
import com.hypixel.hytale.server.npc.asset.builder.InstructionType;
import com.hypixel.hytale.server.npc.corecomponents.IEntityFilter;

import java.util.EnumMap;
import java.util.Map;

public abstract class BuilderEntityFilterBase implements Builder<IEntityFilter> {
    private final Map<InstructionType, ComponentContext> requiredContexts = new EnumMap<>(InstructionType.class);

    protected void requireContext(InstructionType instructionType, ComponentContext context) {
        requiredContexts.put(instructionType, context);
    }

}
