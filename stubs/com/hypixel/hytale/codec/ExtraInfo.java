/*
 * Stand-in for the host's ExtraInfo: the context handed to every codec's encode and decode. A
 * plain one runs late validations at once; an asset decode passes an AssetExtraInfo, which defers
 * them until all assets are loaded.
 */
package com.hypixel.hytale.codec;

public class ExtraInfo {
    public ExtraInfo() {
    }

    /** Runs a check that may need other assets; a failing check throws. */
    public void addLateValidation(String description, Runnable check) {
        check.run();
    }
}
