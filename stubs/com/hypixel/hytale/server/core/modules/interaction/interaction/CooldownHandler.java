/*
 * Stand-in for the host's CooldownHandler: one entity's running interaction cooldowns by id; each
 * runs down with the time its InteractionManager is ticked and is dropped once it reaches zero.
 */
package com.hypixel.hytale.server.core.modules.interaction.interaction;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nullable;

public class CooldownHandler {
    private final Map<String, Cooldown> cooldowns = new HashMap<>();

    /** The running cooldown under this id, or null when there is none. */
    @Nullable
    public Cooldown getCooldown(String id) {
        return cooldowns.get(id);
    }

    public boolean isOnCooldown(String id) {
        return cooldowns.containsKey(id);
    }

    /** Starts (or restarts) the cooldown under this id for the given seconds. */
    public void startCooldown(String id, float seconds) {
        if (seconds > 0.0f) cooldowns.put(id, new Cooldown(seconds));
    }

    public void tick(float dt) {
        for (Iterator<Cooldown> it = cooldowns.values().iterator(); it.hasNext(); ) {
            Cooldown cooldown = it.next();
            cooldown.remainingCooldown -= dt;
            if (cooldown.remainingCooldown <= 0.0f) it.remove();
        }
    }

    public static class Cooldown {
        private final float cooldown;
        private float remainingCooldown;

        Cooldown(float cooldown) {
            this.cooldown = cooldown;
            this.remainingCooldown = cooldown;
        }

        /** The cooldown's full length in seconds. */
        public float getCooldown() {
            return cooldown;
        }
    }
}
