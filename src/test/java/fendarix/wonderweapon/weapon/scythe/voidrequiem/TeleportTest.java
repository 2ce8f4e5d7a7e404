/*
 * J13: the held aim finds a landing spot in front of a wall on the floor, the check passes and the
 * teleport moves the caster there keeping its head rotation; with no standable ground within the
 * scan limit nothing is stored and nobody moves.
 */
package fendarix.wonderweapon.weapon.scythe.voidrequiem;

import static fendarix.wonderweapon.weapon.sword.quasarcosmic.WorldAbilityRun.cast;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.protocol.InteractionState;
import com.hypixel.hytale.server.StandInServer;
import com.hypixel.hytale.server.core.asset.type.entityeffect.config.EntityEffect;
import com.hypixel.hytale.server.core.entity.InteractionChain;
import com.hypixel.hytale.server.core.entity.effect.EffectControllerComponent;
import com.hypixel.hytale.server.core.modules.entity.component.HeadRotation;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.world.ParticleUtil;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;

import org.joml.Vector3d;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import fendarix.wonderweapon.TestServer;
import fendarix.wonderweapon.weapon.sword.quasarcosmic.WorldAbilityRun;

class TeleportTest {
    private static StandInServer server;
    private static Ref<EntityStore> player;

    @BeforeAll
    static void boot() throws Exception {
        server = WorldAbilityRun.boot();
        player = server.connectPlayer("Reaper", true, new Vector3d(0.5, 64, 0.5));
    }

    private static TransformComponent transform() {
        return server.getStore().getComponent(player, TransformComponent.getComponentType());
    }

    /** Stands the player at (x, 64, 0.5) looking along +Z slightly up, holds the aim, then releases. */
    private static InteractionChain aimAndRelease(double x, String root) {
        transform().setPosition(new Vector3d(x, 64, 0.5));
        server.getStore().getComponent(player, HeadRotation.getComponentType()).setRotation(new Rotation3f(0.05f, 0, 0));
        InteractionChain chain = cast(server, player, root);
        server.tick(10);
        chain.release();
        server.tick(2);
        return chain;
    }

    @Test
    void aimedTeleportLandsInFrontOfTheWallKeepingTheHeadRotation() {
        ChunkStore blocks = server.getWorld().getChunkStore();
        for (int z = -1; z <= 12; z++) {
            blocks.setBlock(0, 63, z, "World_Stone");
        }
        for (int y = 64; y <= 67; y++) {
            blocks.setBlock(0, y, 6, "World_Stone");
        }
        InteractionChain chain = aimAndRelease(0.5, "World_Teleport");

        assertEquals(InteractionState.Finished, chain.getServerState());
        assertEquals(new Vector3d(0.5, 64, 5.7), chain.getContext().getMetaStore().getIfPresentMetaObject(TeleportAimInteraction.AIMED_LANDING));
        assertEquals(new Vector3d(0.5, 64, 5.7), transform().getPosition());
        assertEquals(new Rotation3f(0.05f, 0, 0), transform().getRotation());
        EffectControllerComponent effects = server.getStore().getComponent(player, EffectControllerComponent.getComponentType());
        assertTrue(effects.hasEffect(EntityEffect.getAssetMap().getIndex("Void_Requiem_Teleport_Arrive")));
        // The indicator showed the spot to the caster alone while the aim was held.
        assertTrue(ParticleUtil.SPAWNED.stream().anyMatch(p -> p.particleId().equals("Void_Requiem_Teleport_Indicator")
                && p.position().equals(new Vector3d(0.5, 64, 5.7)) && p.viewers().equals(List.of(player))));
    }

    @Test
    void withNoGroundWithinFortyBlocksBelowNothingIsAimedAndNobodyMoves() {
        ChunkStore blocks = server.getWorld().getChunkStore();
        // Over a 50-block drop the aim ends at y 66 over column (100, 10), and the scan stops 40 below.
        blocks.setBlock(100, 14, 10, "World_Stone");
        InteractionChain chain = aimAndRelease(100.5, "World_Teleport");
        assertEquals(InteractionState.Failed, chain.getServerState());
        assertNull(chain.getContext().getMetaStore().getIfPresentMetaObject(TeleportAimInteraction.AIMED_LANDING));
        assertEquals(new Vector3d(100.5, 64, 0.5), transform().getPosition());

        aimAndRelease(100.5, "World_Teleport_Unchecked");
        assertTrue(TestServer.logged("No aimed landing to teleport to"));
        assertEquals(new Vector3d(100.5, 64, 0.5), transform().getPosition());

        // Ground on the last level scanned is found; one level lower is not.
        blocks.setBlock(100, 25, 10, "World_Stone");
        assertEquals(26.0, TeleportLanding.find(player, server.getStore(), 10).y);
        blocks.setBlock(100, 25, 10, ChunkStore.EMPTY_BLOCK_ID);
        blocks.setBlock(100, 24, 10, "World_Stone");
        assertNull(TeleportLanding.find(player, server.getStore(), 10));
    }
}
