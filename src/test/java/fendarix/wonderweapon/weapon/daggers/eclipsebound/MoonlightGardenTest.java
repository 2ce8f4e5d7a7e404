/*
 * J22 and J23: the moonlight garden spawns at the caster's feet on the ground, replaces the
 * caster's earlier one and buffs players inside its cylinder until it expires; under the buff with
 * the dagger held, every HitsPerEcho-th hit echoes on the target and chains to the nearest entity.
 */
package fendarix.wonderweapon.weapon.daggers.eclipsebound;

import static fendarix.wonderweapon.weapon.daggers.eclipsebound.EclipseboundTestKit.eclipsebound;
import static fendarix.wonderweapon.TestServer.health;
import static fendarix.wonderweapon.TestServer.run;
import static fendarix.wonderweapon.weapon.daggers.eclipsebound.EclipseboundTestKit.spawnDummy;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.builtin.triggervolumes.TriggerVolumesPlugin;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.StandInServer;
import com.hypixel.hytale.server.core.asset.type.entityeffect.config.EntityEffect;
import com.hypixel.hytale.server.core.entity.UUIDComponent;
import com.hypixel.hytale.server.core.entity.effect.EffectControllerComponent;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3d;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * All three tests share one server booted without Zephyr and work at separate x positions (around
 * 0, 100 and 200), so one test's gardens do not reach another test's players.
 */
class MoonlightGardenTest {
    private static StandInServer server;

    @BeforeAll
    static void boot() throws Exception {
        // The false argument is the kit's zephyr flag, so no Zephyr vanish is present in this
        // class.
        server = EclipseboundTestKit.boot(false);
    }

    /**
     * The Test_Stone block at (x, 64, 0) gives the caster ground under its feet. The garden is
     * placed on top of it at y 65, whatever height the caster stands at.
     */
    private static Ref<EntityStore> caster(String name, double x, double y) {
        server.getWorld().getChunkStore().setBlock((int) x, 64, 0, "Test_Stone");
        return server.connectPlayer(name, false, new Vector3d(x, y, 0));
    }

    /**
     * The position vector is changed in place, then one tick lets the server act on the new
     * position before the caller asserts anything.
     */
    private static void moveTo(Ref<EntityStore> player, double x) {
        server.getStore().getComponent(player, TransformComponent.getComponentType()).getPosition().x = x;
        server.tick();
    }

    /**
     * The effect is looked up by asset name on every call, so the result reflects the effect
     * controller at that moment.
     */
    private static boolean buffed(Ref<EntityStore> player) {
        return server.getStore().getComponent(player, EffectControllerComponent.getComponentType())
                .hasEffect(EntityEffect.getAssetMap().getIndex("Moonlight_Garden_Buff"));
    }

    @Test
    void gardenOnTheGroundBuffsPlayersInsideReplacesTheEarlierOneAndExpires() throws Exception {
        Ref<EntityStore> caster = caster("Gardener", 0, 70.6);
        // The walker starts at x 10, well outside the garden, so the buff can only come from the
        // later moves.
        Ref<EntityStore> walker = server.connectPlayer("Walker", false, new Vector3d(10, 65, 0));
        // A null target casts on no one. The tick that follows lets the garden entity spawn and
        // its ref be stored on the caster's component.
        run(server, caster, "Test_Garden", null);
        server.tick();
        Ref<EntityStore> garden = eclipsebound(server, caster).moonlightGardenRef;
        // The garden keeps the caster's x and z but drops from y 70.6 to y 65, the top of the
        // stone at y 64.
        assertEquals(new Vector3d(0, 65, 0), server.getStore().getComponent(garden, TransformComponent.getComponentType()).getPosition());
        // The cylinder is 6 high around y 65: the caster, 5.6 above, is outside.
        assertFalse(buffed(caster));

        // The walker is buffed at 3.5 from the centre but not at 4.5, so the cylinder's edge lies
        // between the two.
        moveTo(walker, 3.5);
        assertTrue(buffed(walker));
        // Entering the garden copies its echo settings onto the walker's own component.
        assertEquals(new EchoSettings(50, 25, 1, 2, 5), eclipsebound(server, walker).echoSettings);
        moveTo(walker, 4.5);
        assertFalse(buffed(walker));
        // Leaving clears the recorded volume id as well as the buff.
        assertNull(eclipsebound(server, walker).gardenVolumeId);

        moveTo(walker, 3.5);
        String firstVolume = eclipsebound(server, walker).gardenVolumeId;
        // Casting again while the first garden still stands must swap it out. The caster's ref and
        // the walker's recorded volume both change to the new garden.
        run(server, caster, "Test_Garden", null);
        server.tick();
        assertNotEquals(garden, eclipsebound(server, caster).moonlightGardenRef);
        assertNotEquals(firstVolume, eclipsebound(server, walker).gardenVolumeId);
        String owner = server.getStore().getComponent(caster, UUIDComponent.getComponentType()).getUuid().toString();
        // Volume ids carry the owner's UUID. Exactly one enabled volume holds the caster's UUID,
        // so the replaced garden's volume is no longer active.
        assertEquals(1, server.getStore().getResource(TriggerVolumesPlugin.get().getManagerResourceType()).getVolumesMap()
                .values().stream().filter(v -> v.getId().contains(owner) && v.isEnabled()).count());

        // Both 70 ticks and more than a second of real time pass before a final tick. Only then is
        // the garden expected to have expired and to have cleared the walker's buff and volume id.
        server.tick(70);
        Thread.sleep(1100);
        server.tick();
        assertFalse(buffed(walker));
        assertNull(eclipsebound(server, walker).gardenVolumeId);
    }

    @Test
    void leavingAnOlderGardenKeepsTheNewerOneRecordedAndItsBuff() {
        // The two gardens are centred 6 apart at x 200 and x 206. The visitor at 203 is 3 from
        // each, so it stands inside both.
        Ref<EntityStore> first = caster("Rose", 200, 65);
        Ref<EntityStore> second = caster("Lily", 206, 65);
        Ref<EntityStore> visitor = server.connectPlayer("Visitor", false, new Vector3d(203, 65, 0));
        run(server, first, "Test_Garden", null);
        server.tick();
        run(server, second, "Test_Garden", null);
        server.tick();
        String newer = eclipsebound(server, visitor).gardenVolumeId;
        // With both gardens covering the visitor, the recorded id is the later one, cast by Lily.
        assertTrue(newer.contains(server.getStore().getComponent(second, UUIDComponent.getComponentType()).getUuid().toString()));

        // At x 205 the visitor is 5 from the older centre, outside it, and 1 from the newer one.
        // Leaving the older garden must not erase the newer record.
        moveTo(visitor, 205);
        assertEquals(newer, eclipsebound(server, visitor).gardenVolumeId);
        assertTrue(buffed(visitor));
        // At x 211 the visitor is 5 from x 206, so it is outside both gardens.
        moveTo(visitor, 211);
        assertNull(eclipsebound(server, visitor).gardenVolumeId);
        assertFalse(buffed(visitor));
    }

    @Test
    void everySecondHitEchoesOnTheTargetAndChainsToTheNearestOtherEntity() {
        Ref<EntityStore> attacker = caster("Echoer", 100, 65);
        EclipseboundTestKit.give(server, attacker, 0, "Night_Default");
        run(server, attacker, "Test_Garden", null);
        server.tick();
        // The attacker stands at the garden centre, so it is buffed on the first tick.
        assertTrue(buffed(attacker));
        Ref<EntityStore> target = spawnDummy(server, 101, 65, 0);
        Ref<EntityStore> near = spawnDummy(server, 102.5, 65, 0);
        // From the target at 101, near is 1.5 away and far is 3 away. The attacker, at 1 away, is
        // closer than either, yet it is never hit.
        Ref<EntityStore> far = spawnDummy(server, 104, 65, 0);

        // On the first hit the target drops from 100 to 90 and nothing echoes.
        run(server, attacker, "Test_Hit", target);
        assertEquals(90, health(server, target));
        assertEquals(100, health(server, near));
        run(server, attacker, "Test_Hit", target);
        // The second hit takes 15 from the target instead of 10, and near alone loses 2.5.
        assertEquals(75, health(server, target));
        assertEquals(97.5f, health(server, near));
        assertEquals(100, health(server, far));
        assertEquals(100, health(server, attacker));
        // The echo itself did not count as a hit: the third hit does not echo, the fourth does.
        run(server, attacker, "Test_Hit", target);
        // The third hit is a plain 10, from 75 to 65.
        assertEquals(65, health(server, target));
        run(server, attacker, "Test_Hit", target);
        // The fourth hit echoes again: the target loses 15 and near drops by another 2.5, to 95.
        assertEquals(50, health(server, target));
        assertEquals(95f, health(server, near));
    }
}
