/*
 * J12: a cast black hole pulls, damages and breaks blocks on world ticks, spawns its particle once
 * and expires; the owner, players in a world without PvP and entities past its radii are left alone.
 */
package fendarix.wonderweapon.weapon.sword.quasarcosmic;

import static fendarix.wonderweapon.weapon.sword.quasarcosmic.WorldAbilityRun.cast;
import static fendarix.wonderweapon.TestServer.health;
import static fendarix.wonderweapon.weapon.sword.quasarcosmic.WorldAbilityRun.npc;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.StandInServer;
import com.hypixel.hytale.server.core.asset.type.attitude.Attitude;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.physics.component.Velocity;
import com.hypixel.hytale.server.core.universe.world.ParticleUtil;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.npc.NPCPlugin;

import java.util.List;

import org.joml.Vector3d;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Both tests share one booted server and one connected player, kept in static fields. Each test
 * sets the player's position before casting, because the other test moves it.
 */
class BlackHoleTest {
    private static StandInServer server;
    private static Ref<EntityStore> player;

    @BeforeAll
    static void boot() throws Exception {
        server = WorldAbilityRun.boot();
        // The role must be registered before any test calls npc with "World_Dummy", since npc
        // spawns by role name.
        NPCPlugin.get().registerRole("World_Dummy", 1.0, Attitude.NEUTRAL);
        player = server.connectPlayer("Caster", true, new Vector3d(0.5, 64, 0.5));
    }

    /** Fills x and z within 3 of (cx, 0) at y 63..67 with stone; returns how many of them are now air. */
    private static int stoneCube(int cx, boolean fill) {
        // With fill false this only counts air and checks where it is; it places nothing. For cx 0
        // the cube spans x -3..3, y 63..67 and z -3..3, which is 7 × 5 × 7 = 245 blocks.
        ChunkStore blocks = server.getWorld().getChunkStore();
        int air = 0;
        for (int x = cx - 3; x <= cx + 3; x++) {
            for (int y = 63; y <= 67; y++) {
                for (int z = -3; z <= 3; z++) {
                    if (fill) {
                        blocks.setBlock(x, y, z, "World_Stone");
                    } else if (blocks.getBlock(x, y, z) == ChunkStore.EMPTY_BLOCK_ID) {
                        air++;
                        // Only blocks within BlockBreakRadius 2 of the centre can go.
                        assertTrue(Math.abs(x - cx) < 3 && Math.abs(z) < 3, "broken at " + x + "," + y + "," + z);
                    }
                }
            }
        }
        // The first test needs this count above 0; the no-break cast in the second test needs
        // exactly 0.
        return air;
    }

    /**
     * Each applied pull adds one instruction to this list, so its size counts pulls and an empty
     * list means the entity was never pulled.
     */
    private static List<Velocity.Instruction> pulls(Ref<EntityStore> ref) {
        return server.getStore().getComponent(ref, Velocity.getComponentType()).getInstructions();
    }

    @Test
    void blackHolePullsDamagesBreaksBlocksAndExpires() {
        // The other test moves the shared player to x 101.5, so this puts it back on the spot
        // where the hole is expected to spawn.
        server.getStore().getComponent(player, TransformComponent.getComponentType()).setPosition(new Vector3d(0.5, 64, 0.5));
        stoneCube(0, true);
        // far sits 8 blocks east of the centre (8.5 − 0.5) and near sits 2 blocks east, so each
        // lands on a different side of the damage check.
        Ref<EntityStore> far = npc(server, "World_Dummy", 8.5, 64, 0.5);
        Ref<EntityStore> near = npc(server, "World_Dummy", 2.5, 64, 0.5);
        cast(server, player, "World_BlackHole");
        // cast only queues the chain, which starts on the next tick. Five ticks leave the hole
        // live for a few ticks, well inside its 15.
        server.tick(5);

        BlackHoleComponent hole = server.getStore().getComponent(player, BlackHoleComponent.getComponentType());
        assertNotNull(hole);
        assertEquals(new Vector3d(0.5, 64, 0.5), hole.getSpawnPosition());
        // 8 blocks away: pulled toward the centre with AttractionForce, plus the constant lift.
        Vector3d pull = pulls(far).get(0).velocity();
        // far lies on +x and shares z with the centre, so the pull points along −x with a
        // magnitude of 0.5 and no z part.
        assertEquals(-0.5, pull.x, 1e-6);
        assertEquals(0.2, pull.y, 1e-6);
        assertEquals(0.0, pull.z, 1e-6);
        // The 2-block NPC loses health while the 8-block one keeps its 100, so damage reaches 2
        // blocks but not 8.
        assertTrue(health(server, near) < 100.0f);
        assertEquals(100.0f, health(server, far));
        assertTrue(pulls(player).isEmpty());
        assertEquals(100.0f, health(server, player));
        // The cube was all stone before the cast, so any air here was broken by the hole.
        // stoneCube also fails if a broken block lies 3 or more away in x or z.
        assertTrue(stoneCube(0, false) > 0);
        // SPAWNED keeps particles from both tests, so x < 50 drops the hole that the other test
        // casts near x 100.
        List<ParticleUtil.SpawnedParticle> particles = ParticleUtil.SPAWNED.stream()
                .filter(p -> p.particleId().equals(BlackHoleComponent.PARTICLE_SYSTEM) && p.position().x < 50).toList();
        assertEquals(1, particles.size());
        assertEquals(List.of(player), particles.get(0).viewers());

        // DurationMs 500 is 15 ticks: then the component goes and the pull stops.
        server.tick(12);
        // Five plus twelve ticks is 17, which passes the 15-tick duration even after the tick the
        // chain waits before starting.
        assertNull(server.getStore().getComponent(player, BlackHoleComponent.getComponentType()));
        // Once the component is gone, three more ticks must add no new pull instructions to far.
        int pullsAtExpiry = pulls(far).size();
        server.tick(3);
        assertEquals(pullsAtExpiry, pulls(far).size());
    }

    @Test
    void ownerPlayersWithoutPvpAndEntitiesPastTheRadiiAreSpared() {
        // The NPC is the caster here, and the player stands 1 block from it. The player must still
        // get neither pull nor damage.
        Ref<EntityStore> caster = npc(server, "World_Dummy", 100.5, 64, 0.5);
        server.getStore().getComponent(player, TransformComponent.getComponentType()).setPosition(new Vector3d(101.5, 64, 0.5));
        // At 3 blocks the entity is pulled (−1.0 on x) but keeps full health, so this distance is
        // outside the damage range.
        Ref<EntityStore> atDamageRadius = npc(server, "World_Dummy", 103.5, 64, 0.5);
        // At 10.5 blocks from the centre the entity gets no pull at all.
        Ref<EntityStore> pastAttraction = npc(server, "World_Dummy", 111, 64, 0.5);
        stoneCube(100, true);
        cast(server, caster, "World_BlackHole_NoBreak");
        // Ten ticks is still under the 15-tick duration, so the component is checked while the
        // hole is live.
        server.tick(10);

        assertNotNull(server.getStore().getComponent(caster, BlackHoleComponent.getComponentType()));
        assertTrue(pulls(caster).isEmpty());
        assertEquals(100.0f, health(server, caster));
        assertTrue(pulls(player).isEmpty());
        assertEquals(100.0f, health(server, player));
        assertEquals(-1.0, pulls(atDamageRadius).get(0).velocity().x, 1e-6);
        assertEquals(100.0f, health(server, atDamageRadius));
        assertTrue(pulls(pastAttraction).isEmpty());
        // The NoBreak root must leave every block of the cube around x 100 as stone.
        assertEquals(0, stoneCube(100, false));
    }
}
