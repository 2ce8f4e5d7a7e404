/*
 * Test helper: boots the stand-in server with the plugin the way its main does, from a clean
 * working directory, records what the plugin logs, and starts root interactions on entities.
 */
package fendarix.wonderweapon;

import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.StandInServer;
import com.hypixel.hytale.server.core.entity.InteractionChain;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.entity.InteractionManager;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.modules.interaction.InteractionModule;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.RootInteraction;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.annotation.Nullable;

public final class TestServer {
    public static final Path CONFIG_DIR = Path.of("mods/Wans_Wonder_Weapon");
    /** Every record the plugin logged, in order. */
    public static final List<LogRecord> LOG = new CopyOnWriteArrayList<>();

    static {
        Logger.getLogger("WonderWeapons").addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                LOG.add(record);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    private TestServer() {
    }

    /** Removes the plugin's config folder, so the next boot starts as on a new server. */
    public static void cleanConfig() throws IOException {
        if (Files.exists(CONFIG_DIR)) {
            try (Stream<Path> files = Files.walk(CONFIG_DIR)) {
                for (Path p : files.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(p);
                }
            }
        }
    }

    /** Writes a config file before the boot reads it. */
    public static void writeConfig(String name, String text) throws IOException {
        Files.createDirectories(CONFIG_DIR);
        Files.writeString(CONFIG_DIR.resolve(name), text);
    }

    public static String readConfig(String name) throws IOException {
        return Files.readString(CONFIG_DIR.resolve(name));
    }

    /** A test asset pack folder under src/test/resources/packs. */
    public static Path pack(String name) throws Exception {
        return Path.of(TestServer.class.getClassLoader().getResource("packs/" + name).toURI());
    }

    public static StandInServer boot(Path... packs) throws Exception {
        return StandInServer.boot(List.of(packs), List.of(), false, false);
    }

    /**
     * Starts the root as a chain of the user (aimed at the target, if any), as a held item's
     * input does, and ticks the world once so that it runs.
     */
    public static InteractionChain run(StandInServer server, Ref<EntityStore> user, InteractionType type, String rootId,
                                       @Nullable Ref<EntityStore> target) {
        Store<EntityStore> store = server.getStore();
        InteractionManager manager = store.getComponent(user, InteractionModule.get().getInteractionManagerComponent());
        InteractionContext context = InteractionContext.forInteraction(manager, user, type, new CommandBuffer<>(store));
        context.setTargetEntity(target);
        InteractionChain chain = manager.initChain(type, context, RootInteraction.getAssetMap().getAsset(rootId), false);
        manager.queueExecuteChain(chain);
        server.tick();
        return chain;
    }

    /** {@link #run(StandInServer, Ref, InteractionType, String, Ref)} as a Primary chain. */
    public static InteractionChain run(StandInServer server, Ref<EntityStore> user, String rootId,
                                       @Nullable Ref<EntityStore> target) {
        return run(server, user, InteractionType.Primary, rootId, target);
    }

    public static float health(StandInServer server, Ref<EntityStore> ref) {
        return server.getStore().getComponent(ref, EntityStatMap.getComponentType()).getStatValue(DefaultEntityStatTypes.getHealth());
    }

    public static boolean logged(String part) {
        return LOG.stream().anyMatch(r -> r.getMessage().contains(part));
    }

    public static long count(String part) {
        return LOG.stream().filter(r -> r.getMessage().contains(part)).count();
    }
}
