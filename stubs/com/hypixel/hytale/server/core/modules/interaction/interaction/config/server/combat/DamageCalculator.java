/* Stand-in for the host's DamageCalculator: the damage an attack deals, by DamageCause id ("BaseDamage"). */
package com.hypixel.hytale.server.core.modules.interaction.interaction.config.server.combat;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.MapCodec;

import java.util.Map;

public class DamageCalculator {
    public static final BuilderCodec<DamageCalculator> CODEC = BuilderCodec.builder(DamageCalculator.class, DamageCalculator::new)
            .append(new KeyedCodec<>("BaseDamage", new MapCodec<>(Codec.STRING, Codec.FLOAT)),
                    (c, v) -> c.baseDamage = v, c -> c.baseDamage).add()
            .build();

    private Map<String, Float> baseDamage = Map.of();

    /** Damage amounts by DamageCause id. */
    public Map<String, Float> getBaseDamage() {
        return baseDamage;
    }
}
