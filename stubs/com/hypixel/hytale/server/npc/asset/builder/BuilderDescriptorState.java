/* Stand-in for the host's BuilderDescriptorState: how settled an NPC builder's description is. */
package com.hypixel.hytale.server.npc.asset.builder;

public enum BuilderDescriptorState {
    Stable
}
