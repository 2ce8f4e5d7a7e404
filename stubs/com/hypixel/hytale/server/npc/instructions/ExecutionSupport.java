/* Stand-in for the host's ExecutionSupport: the running NPC instruction's state handed to sensors and filters; this stand-in's filters need nothing from it. */
package com.hypixel.hytale.server.npc.instructions;

public class ExecutionSupport {
}
