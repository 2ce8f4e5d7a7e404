/*
 * Test helper for the world-ability tests: boots the server with the "world" test pack, spawns NPCs
 * and starts a root interaction on an entity through its InteractionManager, as the host does when
 * the user presses the ability.
 */
package fendarix.wonderweapon.weapon.sword.quasarcosmic;

import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.StandInServer;
import com.hypixel.hytale.server.core.entity.InteractionChain;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.entity.InteractionManager;
import com.hypixel.hytale.server.core.modules.interaction.InteractionModule;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.RootInteraction;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.npc.NPCPlugin;

import java.nio.file.Path;

import org.joml.Vector3d;

import fendarix.wonderweapon.TestServer;

public final class WorldAbilityRun {
    private WorldAbilityRun() {
    }

    public static StandInServer boot() throws Exception {
        TestServer.cleanConfig();
        return TestServer.boot(Path.of(WorldAbilityRun.class.getResource("/packs/world").toURI()));
    }

    /** Queues the root as a chain of the entity; it starts on the next tick. */
    public static InteractionChain cast(StandInServer server, Ref<EntityStore> ref, String rootId) {
        CommandBuffer<EntityStore> buffer = new CommandBuffer<>(server.getStore());
        InteractionManager manager = server.getStore().getComponent(ref, InteractionModule.get().getInteractionManagerComponent());
        InteractionContext context = InteractionContext.forInteraction(manager, ref, InteractionType.Ability1, buffer);
        InteractionChain chain = manager.initChain(InteractionType.Ability1, context, RootInteraction.getAssetMap().getAsset(rootId), false);
        manager.queueExecuteChain(chain);
        buffer.flush();
        return chain;
    }

    public static Ref<EntityStore> npc(StandInServer server, String role, double x, double y, double z) {
        return NPCPlugin.get().spawnNPC(server.getStore(), role, null, new Vector3d(x, y, z), new Rotation3f()).first();
    }

}
