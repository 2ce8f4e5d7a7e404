/* Stand-in for the host's InteractionState: how a running interaction (or chain) stands after a tick. */
package com.hypixel.hytale.protocol;

public enum InteractionState {
    NotFinished,
    Finished,
    Failed
}
