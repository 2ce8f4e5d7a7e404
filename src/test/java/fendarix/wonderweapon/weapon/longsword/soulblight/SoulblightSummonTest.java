/*
 * J14 and J15: the summon spawns the role beside the caster, turned by its yaw, in the caster's
 * flock; the flock-leader filter the NPC loader builds matches only an NPC locked on to and
 * hostile to that flock's leader.
 */
package fendarix.wonderweapon.weapon.longsword.soulblight;

import static fendarix.wonderweapon.weapon.sword.quasarcosmic.WorldAbilityRun.cast;
import static fendarix.wonderweapon.weapon.sword.quasarcosmic.WorldAbilityRun.npc;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.server.StandInServer;
import com.hypixel.hytale.server.core.asset.type.attitude.Attitude;
import com.hypixel.hytale.server.core.entity.group.EntityGroup;
import com.hypixel.hytale.server.core.modules.entity.component.HeadRotation;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.flock.FlockMembership;
import com.hypixel.hytale.server.flock.FlockPlugin;
import com.hypixel.hytale.server.npc.NPCPlugin;
import com.hypixel.hytale.server.npc.asset.builder.BuilderSupport;
import com.hypixel.hytale.server.npc.components.NPCComponent;
import com.hypixel.hytale.server.npc.corecomponents.IEntityFilter;
import com.hypixel.hytale.server.npc.instructions.ExecutionSupport;
import com.hypixel.hytale.server.npc.role.support.MarkedEntitySupport;

import java.util.List;

import org.joml.Vector3d;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import fendarix.wonderweapon.TestServer;
import fendarix.wonderweapon.weapon.sword.quasarcosmic.WorldAbilityRun;

/**
 * Every test shares one server and one summoner. The friendly World_Wraith role is what the summon
 * spawns, and World_Raider is the hostile role used for the filter cases.
 */
class SoulblightSummonTest {
    /**
     * A yaw of pi/2 turns the forward offset (0, 0, 2) onto the +x axis.
     */
    private static final float YAW = (float) (Math.PI / 2);

    private static StandInServer server;
    private static Store<EntityStore> store;
    private static Ref<EntityStore> player;

    @BeforeAll
    static void boot() throws Exception {
        server = WorldAbilityRun.boot();
        store = server.getStore();
        NPCPlugin.get().registerRole("World_Wraith", 1.0, Attitude.FRIENDLY);
        NPCPlugin.get().registerRole("World_Raider", 1.0, Attitude.HOSTILE);
        player = server.connectPlayer("Summoner", true, new Vector3d(0, 64, 0));
        // The head is given a pitch of 0.3 as well as the yaw, and the summon's asserted rotation
        // keeps only the yaw.
        store.getComponent(player, HeadRotation.getComponentType()).setRotation(new Rotation3f(0.3f, YAW, 0));
    }

    /**
     * Scans every entity in the store and keeps the NPCs whose role name matches.
     */
    private static List<Ref<EntityStore>> npcs(String role) {
        return store.getRefs().stream().filter(ref -> {
            NPCComponent npc = store.getComponent(ref, NPCComponent.getComponentType());
            return npc != null && npc.getRole().getName().equals(role);
        }).toList();
    }

    /**
     * Exactly one new wraith must appear after the cast and one tick. The entry at the previous
     * count's index is taken as that new wraith.
     */
    private static Ref<EntityStore> summon() {
        int before = npcs("World_Wraith").size();
        cast(server, player, "World_Summon");
        server.tick();
        List<Ref<EntityStore>> wraiths = npcs("World_Wraith");
        assertEquals(before + 1, wraiths.size());
        return wraiths.get(before);
    }

    /**
     * The filter is built the way the NPC loader builds it: the core component type is fetched by
     * name, given an empty JSON config and built.
     */
    private static IEntityFilter filter() {
        return (IEntityFilter) NPCPlugin.get().getCoreComponentType("FendaRix_TargetsFlockLeader").get()
                .readConfig(new JsonObject()).build(new BuilderSupport());
    }

    /**
     * Each raider spawns at (5, 64, 5), with the given entity marked under the LockedTarget slot.
     */
    private static Ref<EntityStore> raider(String role, Ref<EntityStore> lockedOn) {
        Ref<EntityStore> raider = npc(server, role, 5, 64, 5);
        store.getComponent(raider, MarkedEntitySupport.getComponentType()).setMarkedEntity("LockedTarget", lockedOn);
        return raider;
    }

    @Test
    void summonSpawnsTurnedByTheCasterYawInTheCastersNewFlock() {
        Ref<EntityStore> wraith = summon();
        TransformComponent transform = store.getComponent(wraith, TransformComponent.getComponentType());
        // SpawnOffset (0, 0, 2) turned by yaw pi/2 is (2, 0, 0); SpawnYawOffset 180 turns it to face back.
        assertEquals(2.0, transform.getPosition().x, 1e-6);
        assertEquals(64.0, transform.getPosition().y, 1e-6);
        assertEquals(0.0, transform.getPosition().z, 1e-6);
        // The pitch of 0.3 on the caster's head is not carried over; only the yaw, plus 180
        // degrees, ends up on the wraith.
        assertEquals(new Rotation3f(0, YAW + (float) Math.toRadians(180), 0), transform.getRotation());
        Ref<EntityStore> flock = FlockPlugin.getFlockReference(player, store);
        assertEquals(flock, store.getComponent(wraith, FlockMembership.getComponentType()).getFlockRef());
        // The flock found from the player is the wraith's flock, and it names the player as
        // leader.
        assertEquals(player, store.getComponent(flock, EntityGroup.getComponentType()).getLeaderRef());
    }

    @Test
    void laterSummonsJoinTheSameFlockAndAnUnknownRoleSpawnsNothing() {
        // The first summon makes sure the flock exists before its members are counted.
        summon();
        Ref<EntityStore> flock = FlockPlugin.getFlockReference(player, store);
        List<Ref<EntityStore>> members = store.getComponent(flock, EntityGroup.getComponentType()).getMemberList();
        int before = members.size();
        Ref<EntityStore> wraith = summon();
        assertEquals(flock, store.getComponent(wraith, FlockMembership.getComponentType()).getFlockRef());
        // The member list is the one read before the second summon, and it now holds one more
        // entry.
        assertEquals(before + 1, members.size());

        int entities = store.getRefs().size();
        cast(server, player, "World_Summon_Unknown");
        server.tick();
        assertTrue(TestServer.logged("Summon failed: unknown NPC role World_Unknown_Role"));
        // The unknown role is logged, and the entity count stays the same.
        assertEquals(entities, store.getRefs().size());
    }

    @Test
    void filterMatchesOnlyAHostileNpcLockedOnTheFlockLeader() {
        Ref<EntityStore> wraith = summon();
        IEntityFilter filter = filter();
        ExecutionSupport support = new ExecutionSupport();
        // The wraith belongs to the player's flock, and the hostile raider is locked on the
        // player, its leader, so this is the one matching case.
        assertTrue(filter.matchesEntity(wraith, raider("World_Raider", player), support, store));

        // The leader as target or as self, a raider locked on someone else, a friendly one, and a self with no flock.
        assertFalse(filter.matchesEntity(wraith, player, support, store));
        assertFalse(filter.matchesEntity(player, raider("World_Raider", player), support, store));
        assertFalse(filter.matchesEntity(wraith, raider("World_Raider", wraith), support, store));
        assertFalse(filter.matchesEntity(wraith, raider("World_Wraith", player), support, store));
        // The loner is spawned directly instead of summoned, so it belongs to no flock.
        Ref<EntityStore> loner = npc(server, "World_Wraith", 9, 64, 9);
        assertFalse(filter.matchesEntity(loner, raider("World_Raider", player), support, store));
    }
}
