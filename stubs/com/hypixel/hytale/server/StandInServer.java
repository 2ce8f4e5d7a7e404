/*
 * Stand-in for the host server: does the host's part for this plugin and no more. It reads the
 * plugin's manifest.json, constructs the plugin it names with a JavaPluginInit, calls setup() and
 * start(), loads the asset packs (the plugin's own and any extra pack folder), makes a world,
 * connects one player with admin rights, ticks the world and reads standard input: a line
 * starting with "/" is a command typed by that player, "ui {json}" is a UI event from that
 * player's client to its open page. What the client receives and the plugin's log are printed.
 *
 * Options: --assets <folder> (an extra asset pack; repeatable), --plugin-assets <folder> (content
 * loaded as part of the plugin's own pack, same layout; repeatable), --zephyr (also load the Zephyr
 * stand-in plugin), --pvp (the world has PvP on).
 */
package com.hypixel.hytale.server;

import com.hypixel.hytale.assetstore.AssetPack;
import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.event.EventRegistry;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.server.core.asset.AssetModule;
import com.hypixel.hytale.server.core.command.system.CommandManager;
import com.hypixel.hytale.server.core.entity.UUIDComponent;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.event.events.player.PlayerConnectEvent;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.modules.entity.component.HeadRotation;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.plugin.PluginManager;
import com.hypixel.hytale.server.core.plugin.TaskRegistry;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.WorldConfig;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.joml.Vector3d;

public final class StandInServer {
    public static final float TICK_SECONDS = 1f / 30f;

    private static final String END_OF_INPUT = new String("end of input");

    private final World world;

    private StandInServer(World world) {
        this.world = world;
    }

    /**
     * Boots the host with this plugin (found by its manifest.json on the class path), the extra
     * packs, and the plugin packs' content under the plugin's own pack name.
     */
    public static StandInServer boot(List<Path> extraPacks, List<Path> pluginPacks, boolean zephyr, boolean pvp) throws Exception {
        HostModules.init();
        if (zephyr) {
            HostModules.loadZephyr();
        }
        String pluginPack = PluginManager.get().load(pluginRoot()).getIdentifier().toString();
        PluginManager.get().setupAndStartAll();
        for (Path pack : extraPacks) {
            AssetModule.get().registerPack(new AssetPack(pack.getFileName().toString(), pack));
        }
        for (Path pack : pluginPacks) {
            AssetModule.get().registerPack(new AssetPack(pluginPack, pack));
        }
        AssetModule.get().loadPacks();
        return new StandInServer(new World("default", new WorldConfig(pvp)));
    }

    private static Path pluginRoot() throws URISyntaxException {
        URL manifest = StandInServer.class.getClassLoader().getResource("manifest.json");
        if (manifest == null) {
            throw new IllegalStateException("No manifest.json on the class path");
        }
        return Path.of(manifest.toURI()).getParent();
    }

    public World getWorld() {
        return world;
    }

    public Store<EntityStore> getStore() {
        return world.getEntityStore().getStore();
    }

    /** Connects a player at the given position, firing PlayerConnectEvent with its holder first. */
    public Ref<EntityStore> connectPlayer(String name, boolean admin, Vector3d position) {
        Holder<EntityStore> holder = new Holder<>();
        UUID uuid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        PlayerRef playerRef = new PlayerRef(uuid, name, world);
        if (admin) {
            playerRef.getGroups().add("hytale:Admin");
        }
        holder.putComponent(PlayerRef.getComponentType(), playerRef);
        holder.putComponent(Player.getComponentType(), new Player(playerRef));
        holder.putComponent(UUIDComponent.getComponentType(), new UUIDComponent(uuid));
        holder.putComponent(TransformComponent.getComponentType(), new TransformComponent(position, new Rotation3f()));
        holder.putComponent(HeadRotation.getComponentType(), new HeadRotation(new Rotation3f()));
        holder.putComponent(InventoryComponent.Hotbar.getComponentType(), new InventoryComponent.Hotbar());
        holder.putComponent(InventoryComponent.Storage.getComponentType(), new InventoryComponent.Storage());
        HostModules.addLivingComponents(holder);
        EventRegistry.dispatch(new PlayerConnectEvent(holder));
        Ref<EntityStore> ref = getStore().addEntity(holder, AddReason.SPAWN);
        playerRef.setReference(ref);
        return ref;
    }

    /** One server tick: due scheduled tasks, then the world. */
    public void tick() {
        TaskRegistry.runDue();
        world.tick(TICK_SECONDS);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    /** A line from the console: a command typed by the player, or a UI event from its client. */
    public void handleLine(Ref<EntityStore> player, String line) {
        PlayerRef playerRef = getStore().getComponent(player, PlayerRef.getComponentType());
        if (line.startsWith("/")) {
            CommandManager.get().handle(playerRef, line.substring(1));
        } else if (line.startsWith("ui ")) {
            Player component = getStore().getComponent(player, Player.getComponentType());
            component.getPageManager().handleClientEvent(player, getStore(), line.substring(3).trim());
        } else if (!line.isBlank()) {
            System.out.println("Unknown input (expected /command or ui {json}): " + line);
        }
    }

    public static void main(String[] args) throws Exception {
        List<Path> packs = new ArrayList<>();
        List<Path> pluginPacks = new ArrayList<>();
        boolean zephyr = false;
        boolean pvp = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--assets" -> packs.add(Path.of(args[++i]));
                case "--plugin-assets" -> pluginPacks.add(Path.of(args[++i]));
                case "--zephyr" -> zephyr = true;
                case "--pvp" -> pvp = true;
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        StandInServer server = boot(packs, pluginPacks, zephyr, pvp);
        Ref<EntityStore> player = server.connectPlayer("Admin", true, new Vector3d(0, 64, 0));
        server.tick();
        System.out.println("Stand-in server ready: type /command or ui {json}; end of input stops it.");

        // Standard input is read on its own thread; lines are handled on the server thread between
        // ticks, which run at 30 per second.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    lines.add(line);
                }
            } catch (IOException e) {
                System.err.println("Console closed: " + e.getMessage());
            }
            lines.add(END_OF_INPUT);
        }, "console");
        reader.setDaemon(true);
        reader.start();
        while (true) {
            String line = lines.poll((long) (TICK_SECONDS * 1000), TimeUnit.MILLISECONDS);
            if (line == END_OF_INPUT) {
                break;
            }
            if (line != null) {
                // As the host does, a failing command or event is reported and the server goes on.
                try {
                    server.handleLine(player, line.trim());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            server.tick();
        }
        server.tick(30);
        System.out.println("Stand-in server stopped.");
    }
}
