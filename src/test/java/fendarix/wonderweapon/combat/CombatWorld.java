/*
 * Test helper for the combat tests: the combat asset pack, NPC targets, and the damage one run of
 * a root interaction of that pack deals.
 */
package fendarix.wonderweapon.combat;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.server.StandInServer;
import com.hypixel.hytale.server.core.asset.type.attitude.Attitude;
import com.hypixel.hytale.server.core.asset.type.entityeffect.config.EntityEffect;
import com.hypixel.hytale.server.core.entity.InteractionManager;
import com.hypixel.hytale.server.core.entity.effect.EffectControllerComponent;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.npc.NPCPlugin;

import java.nio.file.Path;

import org.joml.Vector3d;

import fendarix.wonderweapon.TestServer;

public final class CombatWorld {
    private CombatWorld() {
    }

    /** Boots the server with the combat pack as the run's game content. */
    public static StandInServer boot() throws Exception {
        return TestServer.boot(Path.of(CombatWorld.class.getResource("/packs/combat").toURI()));
    }

    /** An NPC of a role with the given knockback scale, at the position, facing the yaw (radians). */
    public static Ref<EntityStore> spawn(StandInServer server, String role, double knockbackScale, Vector3d position, float yaw) {
        NPCPlugin.get().registerRole(role, knockbackScale, Attitude.NEUTRAL);
        return NPCPlugin.get().spawnNPC(server.getStore(), role, null, position, new Rotation3f(0f, yaw, 0f)).first();
    }

    /** Health the target loses to one run of the root by the user; the target is healed again after. */
    public static float damage(StandInServer server, Ref<EntityStore> user, String root, Ref<EntityStore> target) {
        EntityStatMap stats = server.getStore().getComponent(target, EntityStatMap.getComponentType());
        int health = DefaultEntityStatTypes.getHealth();
        TestServer.run(server, user, root, target);
        float lost = stats.getMaxValue(health) - stats.getStatValue(health);
        stats.setStatValue(health, stats.getMaxValue(health));
        return lost;
    }

    public static boolean hasEffect(StandInServer server, Ref<EntityStore> ref, String effectId) {
        return server.getStore().getComponent(ref, EffectControllerComponent.getComponentType())
                .hasEffect(EntityEffect.getAssetMap().getIndex(effectId));
    }
}
