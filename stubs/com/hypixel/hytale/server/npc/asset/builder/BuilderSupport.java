/* Stand-in for the host's BuilderSupport: what the NPC loader hands a builder while building; this stand-in's builders need nothing from it. */
package com.hypixel.hytale.server.npc.asset.builder;

public class BuilderSupport {
}
