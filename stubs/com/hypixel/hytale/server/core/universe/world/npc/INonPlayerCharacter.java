/* Stand-in for the host's INonPlayerCharacter: the world's view of an NPC entity (NPCComponent is one). */
package com.hypixel.hytale.server.core.universe.world.npc;

public interface INonPlayerCharacter {
}
