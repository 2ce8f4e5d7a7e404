/*
 * Test helper for the combat tests: the combat asset pack, NPC targets, and running a root
 * interaction of that pack on an entity through its InteractionManager, as a held item would.
 */
package fendarix.wonderweapon.combat;

import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.StandInServer;
import com.hypixel.hytale.server.core.asset.type.attitude.Attitude;
import com.hypixel.hytale.server.core.asset.type.entityeffect.config.EntityEffect;
import com.hypixel.hytale.server.core.entity.InteractionChain;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.entity.InteractionManager;
import com.hypixel.hytale.server.core.entity.effect.EffectControllerComponent;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.modules.interaction.InteractionModule;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.RootInteraction;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.npc.NPCPlugin;

import java.nio.file.Path;

import javax.annotation.Nullable;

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

    /** Queues the root as a Primary chain of the user (aimed at the target, if any) and ticks the world once. */
    public static InteractionChain run(StandInServer server, Ref<EntityStore> user, String root, @Nullable Ref<EntityStore> target) {
        Store<EntityStore> store = server.getStore();
        InteractionManager manager = store.getComponent(user, InteractionModule.get().getInteractionManagerComponent());
        InteractionContext context = InteractionContext.forInteraction(manager, user, InteractionType.Primary, new CommandBuffer<>(store));
        context.setTargetEntity(target);
        InteractionChain chain = manager.initChain(InteractionType.Primary, context, RootInteraction.getAssetMap().getAsset(root), false);
        manager.queueExecuteChain(chain);
        server.tick();
        return chain;
    }

    /** Health the target loses to one run of the root by the user; the target is healed again after. */
    public static float damage(StandInServer server, Ref<EntityStore> user, String root, Ref<EntityStore> target) {
        EntityStatMap stats = server.getStore().getComponent(target, EntityStatMap.getComponentType());
        int health = DefaultEntityStatTypes.getHealth();
        run(server, user, root, target);
        float lost = stats.getMaxValue(health) - stats.getStatValue(health);
        stats.setStatValue(health, stats.getMaxValue(health));
        return lost;
    }

    public static boolean hasEffect(StandInServer server, Ref<EntityStore> ref, String effectId) {
        return server.getStore().getComponent(ref, EffectControllerComponent.getComponentType())
                .hasEffect(EntityEffect.getAssetMap().getIndex(effectId));
    }
}
