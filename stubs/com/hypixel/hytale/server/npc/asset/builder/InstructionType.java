/* Stand-in for the host's InstructionType: the kind of NPC instruction a component may sit in. */
package com.hypixel.hytale.server.npc.asset.builder;

public enum InstructionType {
    Any
}
