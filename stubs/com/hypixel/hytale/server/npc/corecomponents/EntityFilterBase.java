/* Stand-in for the host's EntityFilterBase: base class of the NPC entity filters. */
package com.hypixel.hytale.server.npc.corecomponents;

public abstract class EntityFilterBase implements IEntityFilter {
}
