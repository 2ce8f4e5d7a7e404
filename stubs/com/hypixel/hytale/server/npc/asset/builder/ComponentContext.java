/* Stand-in for the host's ComponentContext: where in an NPC instruction a component may be used. */
package com.hypixel.hytale.server.npc.asset.builder;

public enum ComponentContext {
    NotSelfEntitySensor
}
