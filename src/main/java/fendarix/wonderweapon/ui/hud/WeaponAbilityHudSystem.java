/*
 * Runs every tick for each entity with both a Player and a PlayerRef component, and keeps that
 * player's ability HUD in step with the held item. The passive root comes from the item's
 * interaction vars and the Ability4 root from its interaction bindings. Each root becomes a
 * TileState with an icon, readiness, countdown text and a quantized fill, and the WeaponAbilityHud
 * is then removed, synced or created. Depending on the icon asset's cooldown kind, cooldowns come
 * from Eclipsebound passive timers, from the Zephyr vanish cooldown or, by reflection, from the
 * interaction manager. Turning ability icons off in settings hides both tiles, which removes the
 * HUD.
 */
package fendarix.wonderweapon.ui.hud;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.protocol.InteractionState;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.entity.InteractionChain;
import com.hypixel.hytale.server.core.entity.InteractionManager;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.hud.CustomUIHud;
import com.hypixel.hytale.server.core.entity.entities.player.hud.HudManager;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.interaction.InteractionModule;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import fendarix.wonderweapon.config.SettingsConfig;
import fendarix.wonderweapon.integrations.ZephyrIntegration;
import fendarix.wonderweapon.weapon.daggers.eclipsebound.EclipseboundComponent;
import fendarix.wonderweapon.weapon.daggers.eclipsebound.PassiveCooldown;

/**
 * Drives {@link WeaponAbilityHud} for each player from the held item's passive and Ability4 roots.
 *
 * <p>The cooldown fill is quantized to {@link #COOLDOWN_FILL_STEP}, so a tile only sends an update when its state
 * actually changes. When neither tile has anything to show, the HUD is removed.</p>
 */
public class WeaponAbilityHudSystem extends EntityTickingSystem<EntityStore> {

    /** Granularity of {@code Cooldown.Value} emits. */
    private static final float COOLDOWN_FILL_STEP = 0.025F;

    @Override
    public void tick(
            float dt,
            int index,
            @Nonnull ArchetypeChunk<EntityStore> chunk,
            @Nonnull Store<EntityStore> store,
            @Nonnull CommandBuffer<EntityStore> commandBuffer
    ) {
        // The query requires both components, but a missing one is still treated as nothing to do.
        Player player = chunk.getComponent(index, Player.getComponentType());
        PlayerRef playerRef = chunk.getComponent(index, PlayerRef.getComponentType());
        if (player == null || playerRef == null) {
            return;
        }

        Ref<EntityStore> ref = chunk.getReferenceTo(index);
        // The setting is checked on every tick, and when it is off both tiles are hidden without
        // resolving anything.
        boolean enabled = abilityIconsEnabled();
        ItemStack heldItem = InventoryComponent.getItemInHand(store, ref);
        WeaponAbilityHud.TileState passive = enabled
                ? resolveTile(store, ref, passiveRootId(heldItem))
                : WeaponAbilityHud.TileState.HIDDEN;
        WeaponAbilityHud.TileState ability4 = enabled
                ? resolveTile(store, ref, rootInteractionId(heldItem, InteractionType.Ability4))
                : WeaponAbilityHud.TileState.HIDDEN;

        HudManager hudManager = player.getHudManager();
        CustomUIHud existing = hudManager.getCustomHud(WeaponAbilityHud.KEY);

        // The HUD is removed rather than hidden, so a later visible tick creates a fresh HUD with
        // a full build.
        if (!passive.visible() && !ability4.visible()) {
            // Nothing to show: remove the HUD if it exists.
            if (existing != null) {
                hudManager.removeCustomHud(playerRef, WeaponAbilityHud.KEY);
            }
            return;
        }

        // A HUD under this key that is not a WeaponAbilityHud is not synced; a new
        // WeaponAbilityHud is added under the same key.
        if (existing instanceof WeaponAbilityHud hud) {
            hud.sync(passive, ability4);
        } else {
            hudManager.addCustomHud(playerRef, new WeaponAbilityHud(playerRef, passive, ability4));
        }
    }

    private static boolean abilityIconsEnabled() {
        // Icons are shown when no settings are loaded.
        SettingsConfig settings = SettingsConfig.get();
        // A null settings object means no settings are loaded, which leaves icons on.
        return settings == null || settings.enableAbilityIcons;
    }

    @Override
    @Nonnull
    public Query<EntityStore> getQuery() {
        return Query.and(Player.getComponentType(), PlayerRef.getComponentType());
    }

    /** The RootInteraction id bound to {@code type} on the held item, or null when nothing is held or bound. */
    @Nullable
    private static String rootInteractionId(@Nullable ItemStack heldItem, @Nonnull InteractionType type) {
        if (heldItem == null || heldItem.isEmpty()) {
            return null;
        }
        // Returns null when the item binds nothing to that type, and resolveTile hides the tile
        // for a null id.
        return heldItem.getItem().getInteractions().get(type);
    }

    /**
     * The first interaction var value of the held item that has an ability icon asset, or null when there is none.
     */
    @Nullable
    private static String passiveRootId(@Nullable ItemStack heldItem) {
        if (heldItem == null || heldItem.isEmpty()) {
            return null;
        }
        Map<String, String> interactionVars = heldItem.getItem().getInteractionVars();
        if (interactionVars == null) {
            return null;
        }
        // The var names are ignored. The first value with an icon asset wins, in the map's own
        // iteration order.
        for (String rootId : interactionVars.values()) {
            if (WeaponAbilityIconAsset.get(rootId) != null) {
                return rootId;
            }
        }
        return null;
    }

    /** Resolves one tile's full render state; {@code TileState.HIDDEN} when the tile must not render. */
    @Nonnull
    private static WeaponAbilityHud.TileState resolveTile(
            @Nonnull Store<EntityStore> store,
            @Nonnull Ref<EntityStore> ref,
            @Nullable String rootId
    ) {
        WeaponAbilityIconAsset iconAsset = WeaponAbilityIconAsset.get(rootId);
        // A root without an icon asset stays hidden even when it has a cooldown.
        if (iconAsset == null || rootId == null) {
            return WeaponAbilityHud.TileState.HIDDEN;
        }

        boolean active = false;
        WeaponAbilityCooldowns.CooldownReading reading;
        // The icon asset's cooldown kind decides where the remaining and total times come from.
        switch (iconAsset.getCooldown()) {
            case EclipseboundScorch -> {
                EclipseboundComponent eclipsebound = store.getComponent(ref, EclipseboundComponent.TYPE);
                if (eclipsebound == null) {
                    return WeaponAbilityHud.TileState.HIDDEN;
                }
                PassiveCooldown scorch = eclipsebound.scorchCooldown;
                // The passive timer is queried against the current wall-clock time in
                // milliseconds, and both values are converted to seconds.
                reading = new WeaponAbilityCooldowns.CooldownReading(
                        scorch.getRemainingMs(System.currentTimeMillis()) / 1000.0F,
                        scorch.getCooldownMs() / 1000.0F
                );
            }
            case EclipseboundNightPassive -> {
                EclipseboundComponent eclipsebound = store.getComponent(ref, EclipseboundComponent.TYPE);
                if (eclipsebound == null) {
                    return WeaponAbilityHud.TileState.HIDDEN;
                }
                ZephyrIntegration zephyr = ZephyrIntegration.get();
                if (zephyr.isAvailable()) {
                    // With Zephyr present the tile follows the vanish cooldown and is active while vanished.
                    reading = new WeaponAbilityCooldowns.CooldownReading(
                            zephyr.getVanishCooldownRemainingMs(store, ref) / 1000.0F,
                            eclipsebound.vanishCooldownTotalMs / 1000.0F
                    );
                    active = eclipsebound.isVanished;
                } else {
                    // Without Zephyr, the night passive timer drives the tile and the tile is
                    // never marked active.
                    PassiveCooldown nightPassive = eclipsebound.nightPassiveCooldown;
                    reading = new WeaponAbilityCooldowns.CooldownReading(
                            nightPassive.getRemainingMs(System.currentTimeMillis()) / 1000.0F,
                            nightPassive.getCooldownMs() / 1000.0F
                    );
                }
            }
            default -> {
                InteractionManager interactionManager = store.getComponent(
                        ref,
                        InteractionModule.get().getInteractionManagerComponent()
                );
                // Any other kind reads the root's interaction cooldown, and marks the tile active
                // while a chain started from this root is still running.
                reading = WeaponAbilityCooldowns.read(interactionManager, rootId);
                active = isChainRunning(interactionManager, rootId);
            }
        }

        // Whole remaining seconds, switching to tenths below one second.
        boolean onCooldown = reading.remainingSeconds() > 0.0F;
        String cooldownText = null;
        if (onCooldown) {
            // Example: 0.43 s gives 5 tenths and the text 0.5. 0.95 s gives 10 tenths, so it falls
            // through to whole seconds and shows 1. 2.3 s shows 3.
            int remainingTenths = (int) Math.ceil(reading.remainingSeconds() * 10.0F);
            cooldownText = remainingTenths < 10
                    ? "0." + remainingTenths
                    : Integer.toString((int) Math.ceil(reading.remainingSeconds()));
        }

        float cooldownFraction = 0.0F;
        // Example: 3 s left of 12 s gives a fraction of 0.25, which is 10 steps, so 0.25. 0.01 s
        // left of 12 s rounds to zero steps and is raised to 0.025, so a running cooldown never
        // shows an empty fill.
        if (onCooldown && reading.totalSeconds() > 0.0F) {
            // Quantize to COOLDOWN_FILL_STEP, with one step as the minimum while on cooldown.
            float stepped = Math.round(reading.fraction() / COOLDOWN_FILL_STEP) * COOLDOWN_FILL_STEP;
            cooldownFraction = Math.max(COOLDOWN_FILL_STEP, stepped);
        }

        String icon = iconAsset.getIcon();
        // A tile is ready only when it is neither on cooldown nor active.
        boolean ready = !onCooldown && !active;
        // Example: a vanished Zephyr tile with no cooldown left still shows as not ready, because
        // active alone blocks ready.
        return new WeaponAbilityHud.TileState(true, icon, ready, cooldownText, cooldownFraction);
    }

    /**
     * Whether a chain started from {@code rootId} is still running on the server.
     */
    private static boolean isChainRunning(@Nullable InteractionManager interactionManager, @Nonnull String rootId) {
        if (interactionManager == null) {
            return false;
        }
        // Only chains whose server state is NotFinished count, matched by the id of the chain's
        // initial root interaction.
        for (InteractionChain chain : interactionManager.getChains().values()) {
            if (chain.getServerState() == InteractionState.NotFinished
                    && rootId.equals(chain.getInitialRootInteraction().getId())) {
                return true;
            }
        }
        return false;
    }
}
