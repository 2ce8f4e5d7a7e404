/*
 * J20 without Zephyr (and FendaRix_ZephyrCheck failing without it) and J21: the night passive's own
 * cooldown lets every target of the activation that procs it through, the passive hit scales the
 * hit by its multiplier, the scorch burns behind its cooldown and the pounce refunds once per
 * activation.
 */
package fendarix.wonderweapon.weapon.daggers.eclipsebound;

import static fendarix.wonderweapon.TestServer.health;
import static fendarix.wonderweapon.TestServer.run;
import static fendarix.wonderweapon.weapon.daggers.eclipsebound.EclipseboundTestKit.spawnDummy;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.InteractionState;
import com.hypixel.hytale.server.StandInServer;
import com.hypixel.hytale.server.core.asset.type.entityeffect.config.EntityEffect;
import com.hypixel.hytale.server.core.entity.effect.EffectControllerComponent;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3d;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Every test shares one server booted without Zephyr and uses its own area (x 0, 100, 200, 300),
 * so dummies from one test stay out of the others' reach.
 */
class PassivesTest {
    private static StandInServer server;

    @BeforeAll
    static void boot() throws Exception {
        server = EclipseboundTestKit.boot(false);
    }

    @Test
    void nightPassiveGateLetsTheWholeActivationThroughThenWaitsForItsCooldown() throws Exception {
        Ref<EntityStore> player = server.connectPlayer("Night", false, new Vector3d(0, 65, 0));
        // The check fails because the kit booted with the zephyr flag set to false.
        assertEquals(InteractionState.Failed, run(server, player, "Test_ZephyrCheck", null).getServerState());

        Ref<EntityStore> first = spawnDummy(server, 1, 65, 0);
        // The dummies stand one block on either side of the player, so a single activation can
        // reach both.
        Ref<EntityStore> second = spawnDummy(server, -1, 65, 0);
        // One activation takes each dummy from 100 to 90. The gate opened for the first target did
        // not block the second target of the same activation.
        run(server, player, "Test_SelectGate", null);
        assertEquals(90, health(server, first));
        assertEquals(90, health(server, second));

        // Repeating the activation at once changes nothing on either dummy, because the gate's
        // cooldown is now running.
        run(server, player, "Test_SelectGate", null);
        assertEquals(90, health(server, first));
        assertEquals(90, health(server, second));

        // After 600 ms of real time the gate opens again, and each dummy drops another 10, to 80.
        Thread.sleep(600);
        run(server, player, "Test_SelectGate", null);
        assertEquals(80, health(server, first));
        assertEquals(80, health(server, second));
    }

    @Test
    void passiveHitMultipliesTheHitOfItsCast() {
        Ref<EntityStore> player = server.connectPlayer("Striker", false, new Vector3d(100, 65, 0));
        Ref<EntityStore> target = spawnDummy(server, 101, 65, 0);
        // The passive hit takes the target from 100 to 85.
        run(server, player, "Test_PassiveHit", target);
        assertEquals(85, health(server, target));
    }

    @Test
    void scorchBurnsForItsDurationThenWaitsForItsCooldown() {
        Ref<EntityStore> player = server.connectPlayer("Scorcher", false, new Vector3d(200, 65, 0));
        Ref<EntityStore> burnt = spawnDummy(server, 201, 65, 0);
        Ref<EntityStore> spared = spawnDummy(server, 199, 65, 0);
        // The effect index is resolved once and reused to check both dummies.
        int burn = EntityEffect.getAssetMap().getIndex("FendaRix_Burn_High_Damage");

        assertEquals(InteractionState.Finished, run(server, player, "Test_Scorch", burnt).getServerState());
        EffectControllerComponent effects = server.getStore().getComponent(burnt, EffectControllerComponent.getComponentType());
        // The burn's remaining duration is about 3 seconds, within a 0.1 tolerance.
        assertEquals(3.0f, effects.getRemainingDuration(burn), 0.1f);

        // A second scorch right after the first fails while its cooldown runs, and the spared
        // dummy gets no burn at all.
        assertEquals(InteractionState.Failed, run(server, player, "Test_Scorch", spared).getServerState());
        assertFalse(server.getStore().getComponent(spared, EffectControllerComponent.getComponentType()).hasEffect(burn));
    }

    @Test
    void pounceRefundsStaminaOncePerActivation() {
        Ref<EntityStore> player = server.connectPlayer("Pouncer", false, new Vector3d(300, 65, 0));
        spawnDummy(server, 301, 65, 0);
        spawnDummy(server, 299, 65, 0);
        // Three dummies surround the player within one block.
        spawnDummy(server, 300, 65, 1);
        EntityStatMap stats = server.getStore().getComponent(player, EntityStatMap.getComponentType());
        int stamina = DefaultEntityStatTypes.getStamina();
        // Stamina starts at 0, so each refund shows up directly as the stat's value.
        stats.setStatValue(stamina, 0);

        run(server, player, "Test_SelectPounce", null);
        // With three dummies in reach, each activation raises stamina by exactly 3: first from 0
        // to 3, then from 3 to 6.
        assertEquals(3, stats.getStatValue(stamina));
        run(server, player, "Test_SelectPounce", null);
        assertEquals(6, stats.getStatValue(stamina));
    }
}
