/* Stand-in for the host's AssetPack: a named folder of game content (its assets under Server/). */
package com.hypixel.hytale.assetstore;

import java.nio.file.Path;

public class AssetPack {
    private final String name;
    private final Path root;

    public AssetPack(String name, Path root) {
        this.name = name;
        this.root = root;
    }

    public String getName() {
        return name;
    }

    public Path getRoot() {
        return root;
    }
}
