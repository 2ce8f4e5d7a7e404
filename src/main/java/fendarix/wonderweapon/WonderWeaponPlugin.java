/*
 * Wires the weapon plugin into the server: setup() loads three config files from a fixed mod
 * directory, then registers the command, entity and chunk components, systems, interaction codecs,
 * an asset store and event listeners in that order. Several component types are kept in fields
 * here and also passed to static setters or a static TYPE field on the component classes. start()
 * then resolves the Zephyr integration, loading its assets from this plugin's own asset pack and
 * hooking its vanish start and end events. A static instance and version string expose the running
 * plugin to other code, and any Throwable during registration is logged as severe and rethrown.
 */
package fendarix.wonderweapon;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hypixel.hytale.assetstore.event.LoadedAssetsEvent;
import com.hypixel.hytale.builtin.triggervolumes.event.TriggerVolumeEvent;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.event.EventPriority;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.asset.AssetModule;
import com.hypixel.hytale.server.core.asset.type.item.config.Item;
import com.hypixel.hytale.server.core.event.events.player.PlayerConnectEvent;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.Interaction;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.npc.NPCPlugin;

import java.io.File;

import javax.annotation.Nonnull;

import fendarix.wonderweapon.combat.damages.WeaponDamageInteraction;
import fendarix.wonderweapon.command.WansWonderWeaponsCommand;
import fendarix.wonderweapon.config.ConfigLoader;
import fendarix.wonderweapon.config.RecipeConfig;
import fendarix.wonderweapon.config.RecipeRegistry;
import fendarix.wonderweapon.config.SettingsConfig;
import fendarix.wonderweapon.config.WeaponDamageConfig;
import fendarix.wonderweapon.integrations.ZephyrCheckInteraction;
import fendarix.wonderweapon.integrations.ZephyrIntegration;
import fendarix.wonderweapon.shared.HitStackBonusDamageSystem;
import fendarix.wonderweapon.shared.HitStackComponent;
import fendarix.wonderweapon.shared.HitStackEffectInteraction;
import fendarix.wonderweapon.shared.ItemIdMigration;
import fendarix.wonderweapon.shared.ItemStanceChangeInteraction;
import fendarix.wonderweapon.shared.StartChainInteraction;
import fendarix.wonderweapon.shared.UnifiedKnockbackInteraction;
import fendarix.wonderweapon.ui.hud.WeaponAbilityHudSystem;
import fendarix.wonderweapon.ui.hud.WeaponAbilityIconAsset;
import fendarix.wonderweapon.weapon.daggers.eclipsebound.EchoDamageSystem;
import fendarix.wonderweapon.weapon.daggers.eclipsebound.EclipseFormSwitchInteraction;
import fendarix.wonderweapon.weapon.daggers.eclipsebound.EclipseboundComponent;
import fendarix.wonderweapon.weapon.daggers.eclipsebound.EclipseboundEquipSystem;
import fendarix.wonderweapon.weapon.daggers.eclipsebound.EclipseboundTickSystem;
import fendarix.wonderweapon.weapon.daggers.eclipsebound.MoonlightGardenVolume;
import fendarix.wonderweapon.weapon.daggers.eclipsebound.NightPassiveGateInteraction;
import fendarix.wonderweapon.weapon.daggers.eclipsebound.PassiveHitInteraction;
import fendarix.wonderweapon.weapon.daggers.eclipsebound.PounceStaminaRefundInteraction;
import fendarix.wonderweapon.weapon.daggers.eclipsebound.ScorchProcInteraction;
import fendarix.wonderweapon.weapon.daggers.eclipsebound.SpawnMoonlightGardenInteraction;
import fendarix.wonderweapon.weapon.daggers.eclipsebound.VanishItemStateHandler;
import fendarix.wonderweapon.weapon.daggers.heartroot.HeartrootSlowOnHitInteraction;
import fendarix.wonderweapon.weapon.daggers.heartroot.HeartrootStackComponent;
import fendarix.wonderweapon.weapon.daggers.heartroot.HeartrootStackDecaySystem;
import fendarix.wonderweapon.weapon.greatsword.godslayer.MortalVerdictStacksApplyInteraction;
import fendarix.wonderweapon.weapon.greatsword.godslayer.MortalVerdictStacksComponent;
import fendarix.wonderweapon.weapon.greatsword.godslayer.MortalVerdictStacksCountInteraction;
import fendarix.wonderweapon.weapon.greatsword.godslayer.MortalVerdictStacksDamageSystem;
import fendarix.wonderweapon.weapon.longsword.soulblight.BuilderEntityFilterTargetsFlockLeader;
import fendarix.wonderweapon.weapon.longsword.soulblight.SummonNPCInteraction;
import fendarix.wonderweapon.weapon.scythe.voidrequiem.TeleportAimInteraction;
import fendarix.wonderweapon.weapon.scythe.voidrequiem.TeleportInteraction;
import fendarix.wonderweapon.weapon.scythe.voidrequiem.TeleportLandingCheckInteraction;
import fendarix.wonderweapon.weapon.sword.quasarcosmic.BlackHoleComponent;
import fendarix.wonderweapon.weapon.sword.quasarcosmic.BlackHoleInteraction;
import fendarix.wonderweapon.weapon.sword.quasarcosmic.BlackHoleSystem;

public class WonderWeaponPlugin extends JavaPlugin {
    /**
     * Comes from FendaRixLogger, so this class logs through the same instance as the rest of the
     * plugin.
     */
    private static final HytaleLogger LOGGER = FendaRixLogger.get();

    /**
     * A relative path, so it resolves against the server process's working directory; initConfig
     * creates it when absent.
     */
    private static final File CONFIG_DIR = new File("mods/Wans_Wonder_Weapon");
    /**
     * One pretty-printing Gson is passed to all three config loaders.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Set in the constructor, so it stays null until the server constructs the plugin; a later
     * construction would overwrite it.
     */
    private static WonderWeaponPlugin instance;
    /**
     * Null until setup() runs, then "v" followed by the manifest version's toString().
     */
    private static String version;

    /**
     * Assigned in setup(); getBlackHoleComponentType() returns null before that.
     */
    private ComponentType<EntityStore, BlackHoleComponent> blackHoleComponentType;
    private ComponentType<EntityStore, HeartrootStackComponent> heartrootStackComponentType;
    /**
     * Read by the player-connect listener each time the event fires, not captured when the lambda
     * is built.
     */
    private ComponentType<EntityStore, MortalVerdictStacksComponent> mortalVerdictStacksComponentType;

    public WonderWeaponPlugin(@Nonnull JavaPluginInit init) {
        super(init);
        instance = this;
    }

    @Override
    protected void setup() {
        super.setup();
        version = "v" + getManifest().getVersion().toString();
        LOGGER.atInfo().log("Wonder Weapons: Starting setup...");

        // Runs before the try block, so a failure while loading config is not caught by the
        // severe-log handler below.
        initConfig();

        // Register command
        getCommandRegistry().registerCommand(new WansWonderWeaponsCommand());

        // Register components and systems
        try {
            // Registered with a namespaced string id and a codec; the returned type is then given
            // to the component class and to BlackHoleSystem.
            blackHoleComponentType = getEntityStoreRegistry().registerComponent(
                BlackHoleComponent.class,
                "FendaRix:BlackHoleComponent",
                BlackHoleComponent.CODEC
            );
            BlackHoleComponent.setComponentType(blackHoleComponentType);

            getEntityStoreRegistry().registerSystem(
                new BlackHoleSystem(blackHoleComponentType)
            );

            // Register interactions
            registerInteraction("FendaRix_WeaponDamage", WeaponDamageInteraction.class, WeaponDamageInteraction.CODEC);
            // Each registerInteraction call puts a string id, class and codec into the shared
            // Interaction.CODEC and logs the id at fine level.
            registerInteraction("FendaRix_BlackHole", BlackHoleInteraction.class, BlackHoleInteraction.CODEC);
            registerInteraction("FendaRix_StanceChange", ItemStanceChangeInteraction.class, ItemStanceChangeInteraction.CODEC);
            registerInteraction("FendaRix_ZephyrCheck", ZephyrCheckInteraction.class, ZephyrCheckInteraction.CODEC);
            registerInteraction("FendaRix_Teleport", TeleportInteraction.class, TeleportInteraction.CODEC);
            registerInteraction("FendaRix_TeleportAim", TeleportAimInteraction.class, TeleportAimInteraction.CODEC);
            registerInteraction("FendaRix_TeleportLandingCheck", TeleportLandingCheckInteraction.class, TeleportLandingCheckInteraction.CODEC);
            registerInteraction("FendaRix_UnifiedKnockback", UnifiedKnockbackInteraction.class, UnifiedKnockbackInteraction.CODEC);
            registerInteraction("FendaRix_StartChain", StartChainInteraction.class, StartChainInteraction.CODEC);

            registerInteraction("FendaRix_NightPassiveGate", NightPassiveGateInteraction.class, NightPassiveGateInteraction.CODEC);
            registerInteraction("FendaRix_PassiveHit", PassiveHitInteraction.class, PassiveHitInteraction.CODEC);
            registerInteraction("FendaRix_ScorchProc", ScorchProcInteraction.class, ScorchProcInteraction.CODEC);
            registerInteraction("FendaRix_PounceStaminaRefund", PounceStaminaRefundInteraction.class, PounceStaminaRefundInteraction.CODEC);
            // Unlike the other components, this type is written straight into a public static
            // field instead of going through a setter; the connect listener reads that field.
            EclipseboundComponent.TYPE = getEntityStoreRegistry().registerComponent(
                EclipseboundComponent.class,
                "FendaRix:EclipseboundComponent",
                EclipseboundComponent.CODEC
            );
            // Eclipsebound gets two systems, a tick system and an equip system, both constructed
            // without a component type argument.
            getEntityStoreRegistry().registerSystem(
                new EclipseboundTickSystem()
            );
            getEntityStoreRegistry().registerSystem(
                new EclipseboundEquipSystem()
            );
            registerInteraction("FendaRix_EclipseFormSwitch", EclipseFormSwitchInteraction.class, EclipseFormSwitchInteraction.CODEC);
            registerInteraction("FendaRix_SummonNPC", SummonNPCInteraction.class, SummonNPCInteraction.CODEC);
            // Registered with NPCPlugin as a core component type backed by a builder factory, not
            // with Interaction.CODEC like the entries around it.
            NPCPlugin.get().registerCoreComponentType("FendaRix_TargetsFlockLeader", BuilderEntityFilterTargetsFlockLeader::new);
            registerInteraction("FendaRix_SpawnMoonlightGarden", SpawnMoonlightGardenInteraction.class, SpawnMoonlightGardenInteraction.CODEC);

            getEntityStoreRegistry().registerSystem(new EchoDamageSystem());
            // Item id migration is split across three systems: two on the entity store for
            // inventories and dropped items, and one on the chunk store for block containers.
            getEntityStoreRegistry().registerSystem(new ItemIdMigration.EntityInventories());
            getEntityStoreRegistry().registerSystem(new ItemIdMigration.DroppedItems());
            getChunkStoreRegistry().registerSystem(new ItemIdMigration.BlockContainers());

            // Register custom asset store for weapon ability icons
            getAssetRegistry().register(WeaponAbilityIconAsset.createAssetStore());

            // Register HUD system for weapon ability icons
            getEntityStoreRegistry().registerSystem(new WeaponAbilityHudSystem());

            // Heartroot stack component
            heartrootStackComponentType = getEntityStoreRegistry().registerComponent(
                HeartrootStackComponent.class,
                "FendaRix:HeartrootStackComponent",
                HeartrootStackComponent.CODEC
            );
            // The same type is also passed directly to the decay system's constructor.
            HeartrootStackComponent.setComponentType(heartrootStackComponentType);
            getEntityStoreRegistry().registerSystem(
                new HeartrootStackDecaySystem(heartrootStackComponentType)
            );
            registerInteraction("FendaRix_HeartrootSlowOnHit", HeartrootSlowOnHitInteraction.class, HeartrootSlowOnHitInteraction.CODEC);

            // Hit stack component
            HitStackComponent.setComponentType(
                getEntityStoreRegistry().registerComponent(HitStackComponent.class, HitStackComponent::new)
            );
            // HitStackComponent above is registered with only a constructor reference, without the
            // string id and codec the other components use; its bonus-damage system takes no type
            // argument.
            getEntityStoreRegistry().registerSystem(new HitStackBonusDamageSystem());
            registerInteraction("FendaRix_HitStackEffect", HitStackEffectInteraction.class, HitStackEffectInteraction.CODEC);

            // Mortal Verdict stack component
            mortalVerdictStacksComponentType = getEntityStoreRegistry().registerComponent(
                MortalVerdictStacksComponent.class,
                "FendaRix:MortalVerdictStacksComponent",
                MortalVerdictStacksComponent.CODEC
            );
            // The type is kept in a field as well because the connect listener attaches this
            // component to every player.
            MortalVerdictStacksComponent.setComponentType(mortalVerdictStacksComponentType);
            // Like the Eclipsebound systems, this one receives no component type in its
            // constructor.
            getEntityStoreRegistry().registerSystem(new MortalVerdictStacksDamageSystem());
            registerInteraction("FendaRix_MortalVerdictStacks_Count", MortalVerdictStacksCountInteraction.class, MortalVerdictStacksCountInteraction.CODEC);
            registerInteraction("FendaRix_MortalVerdictStacks_Apply", MortalVerdictStacksApplyInteraction.class, MortalVerdictStacksApplyInteraction.CODEC);

            // Register Global Events
            getEventRegistry().registerGlobal(TriggerVolumeEvent.class, MoonlightGardenVolume::onTriggerVolumeEvent);

            // Recipe injection runs at LAST priority once items are loaded
            getEventRegistry().register(
                EventPriority.LAST,
                LoadedAssetsEvent.class,
                Item.class,
                RecipeRegistry::onItemsLoaded
            );

            // Give default components to players on connect
            getEventRegistry().register(PlayerConnectEvent.class, event -> {
                // Every connecting player's holder gets a fresh Eclipsebound and Mortal Verdict
                // component, so both types must be registered before a player connects.
                event.getHolder().putComponent(EclipseboundComponent.TYPE, new EclipseboundComponent());
                event.getHolder().putComponent(mortalVerdictStacksComponentType, new MortalVerdictStacksComponent());
            });

            // Reached only when every registration above returned normally.
            LOGGER.atInfo().log("Wonder Weapons: Setup complete!");
        } catch (Throwable t) {
            // Catching Throwable covers Errors as well as exceptions; rethrowing needs no throws
            // clause because the try body throws only unchecked types, so t keeps its original
            // type.
            LOGGER.atSevere().withCause(t).log("Wonder Weapons: Critical failure during setup!");
            throw t;
        }
    }

    @Override
    protected void start() {
        // All four calls go to the object returned by ZephyrIntegration.get(), in the order init,
        // asset load, then the two vanish listeners.
        ZephyrIntegration.get().init();
        // The asset pack is looked up by this plugin's identifier converted to a string.
        ZephyrIntegration.get().loadAssets(
            AssetModule.get().getAssetPack(getIdentifier().toString())
        );
        // VanishItemStateHandler receives the start and end callbacks on this plugin's event
        // registry.
        ZephyrIntegration.get().registerVanishStartListener(
            getEventRegistry(), VanishItemStateHandler::onVanishStart);
        ZephyrIntegration.get().registerVanishEndListener(
            getEventRegistry(), VanishItemStateHandler::onVanishEnd);

        // Logged after all four calls return, whatever the integration found.
        LOGGER.atInfo().log("Wonder Weapons: Optional mod integrations resolved.");
    }

    /**
     * Returns null if called before the constructor has run.
     */
    public static WonderWeaponPlugin getInstance() {
        return instance;
    }

    /**
     * Returns null if called before setup().
     */
    public static String getVersion() {
        return version;
    }

    public ComponentType<EntityStore, BlackHoleComponent> getBlackHoleComponentType() {
        return blackHoleComponentType;
    }

    /**
     * Static, since it uses only the static Interaction.CODEC and LOGGER; the id is used both as
     * the registry key and in the log line.
     */
    private static void registerInteraction(String id, Class<? extends Interaction> clazz, BuilderCodec<? extends Interaction> codec) {
        Interaction.CODEC.register(id, clazz, codec);
        // Uses %s formatting at fine level, so it appears only when that level is enabled.
        LOGGER.atFine().log("Registered interaction '%s'.", id);
    }


    private void initConfig() {
        // mkdirs returning false only produces a warning; loading still continues below with the
        // same directory.
        if (!CONFIG_DIR.exists() && !CONFIG_DIR.mkdirs()) {
            LOGGER.atWarning().log("Failed to create config directory");
        }

        // One ConfigLoader, carrying this class's logger, is shared by all three loads.
        ConfigLoader loader = new ConfigLoader(LOGGER);

        // Settings, weapon damage and recipes load in that order, each with the same directory and
        // Gson instance.
        SettingsConfig.load(loader, CONFIG_DIR, GSON);
        WeaponDamageConfig.load(loader, CONFIG_DIR, GSON);
        RecipeConfig.load(loader, CONFIG_DIR, GSON);
    }
}
