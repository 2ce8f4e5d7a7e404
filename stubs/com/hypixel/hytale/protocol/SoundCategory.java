/* Stand-in for the host's SoundCategory: the mixer channel a sound plays on. */
package com.hypixel.hytale.protocol;

public enum SoundCategory {
    SFX
}
