/*
 * Stand-in for the host's DeployableConfig: what a deployable is (Id), its shape (StartRadius,
 * Height, in blocks) and how long it lives (LiveDuration, seconds).
 */
package com.hypixel.hytale.builtin.deployables.config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

public class DeployableConfig {
    public static final BuilderCodec<DeployableConfig> CODEC = BuilderCodec.builder(DeployableConfig.class, DeployableConfig::new)
            .append(new KeyedCodec<>("Id", Codec.STRING), (config, v) -> config.id = v, config -> config.id)
            .add()
            .append(new KeyedCodec<>("StartRadius", Codec.FLOAT), (config, v) -> config.startRadius = v, config -> config.startRadius)
            .add()
            .append(new KeyedCodec<>("Height", Codec.FLOAT), (config, v) -> config.height = v, config -> config.height)
            .add()
            .append(new KeyedCodec<>("LiveDuration", Codec.FLOAT), (config, v) -> config.liveDuration = v, config -> config.liveDuration)
            .add()
            .build();

    private String id;
    private float startRadius;
    private float height;
    private float liveDuration;

    public String getId() {
        return id;
    }

    public float getLiveDuration() {
        return liveDuration;
    }
}
