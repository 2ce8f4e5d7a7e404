/*
 * Routes every contact with the optional Zephyr plugin through one shared instance, so that Zephyr
 * classes are touched only after init has confirmed they can be loaded. init sets the present
 * flag. loadAssets, the listener registrations and api() all check that flag, so calling them
 * before init treats Zephyr as absent. Gameplay queries fall back to false or 0 whenever api()
 * returns null.
 */
package fendarix.wonderweapon.integrations;

import com.hypixel.hytale.assetstore.AssetPack;
import com.hypixel.hytale.common.plugin.PluginIdentifier;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.event.EventRegistry;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.Interaction;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.RootInteraction;
import com.hypixel.hytale.server.core.plugin.PluginManager;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.io.IOException;
import java.nio.file.Path;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.narwhals.plugin.api.ZephyrAPI;
import org.narwhals.plugin.api.events.vanish.VanishEndEvent;
import org.narwhals.plugin.api.events.vanish.VanishStartEvent;

import fendarix.wonderweapon.FendaRixLogger;

/**
 * Single entry point for Eclipsebound's soft dependency on Zephyr. Call {@link #init()} once at plugin
 * setup, then use the instance for everything Zephyr related. Zephyr types are only referenced from this
 * class.
 * <p>
 * The presence check is cached; call {@link #isInstalled()} for a live check. Zephyr-facing behavior is
 * skipped when Zephyr is absent.
 */
public final class ZephyrIntegration {
	private static final HytaleLogger LOGGER = FendaRixLogger.get();

	private static final PluginIdentifier ZEPHYR_ID = new PluginIdentifier("narwhals", "Zephyr");
	private static final String ZEPHYR_API_CLASS = "org.narwhals.plugin.api.ZephyrAPI";
	/** Relative to the asset pack's on-disk root. */
	private static final String ASSET_DIR = "Server/WonderWeapons/Zephyr/Item";

	private static final ZephyrIntegration INSTANCE = new ZephyrIntegration();

	/**
	 * Volatile, so a value written by init is visible to reads on other threads.
	 */
	private volatile boolean present;

	private ZephyrIntegration() {}

	public static ZephyrIntegration get() {
		return INSTANCE;
	}

	/** Probes for Zephyr's presence and caches the result. Call once during plugin setup. */
	public void init() {
		// A registered plugin is not enough on its own. The API class is probed next, and a
		// failure there is handled as absent too.
		if (!isInstalled()) {
			present = false;
			LOGGER.atInfo().log("Zephyr mod not found: Eclipsebound's vanish is disabled. Missing Zephyr_Cancel_Vanish warnings during asset loading are expected and can be safely ignored.");
			return;
		}
		try {
			// Passing false loads the class without initializing it. Catching Throwable also
			// covers Errors such as NoClassDefFoundError, which catching Exception would miss.
			Class.forName(ZEPHYR_API_CLASS, false, ZephyrIntegration.class.getClassLoader());
			present = true;
			LOGGER.atInfo().log("Zephyr mod detected.");
		} catch (Throwable t) {
			present = false;
			LOGGER.atWarning().withCause(t).log("Zephyr is installed but its API could not be loaded: Eclipsebound's vanish is disabled.");
		}
	}

	/**
	 * Loads the interaction assets that are only used with Zephyr (e.g. {@code Zephyr_Cancel_Vanish}) from the
	 * Wonder Weapons pack. Does nothing when Zephyr is absent.
	 */
	public void loadAssets(@Nullable AssetPack pack) {
		// Checked before the pack, so no missing-pack warning is logged when Zephyr is absent.
		if (!present) {
			return;
		}
		if (pack == null) {
			LOGGER.atWarning().log("Wan's Wonder Weapons asset pack not found: Eclipsebound's vanish is disabled.");
			return;
		}
		// For example, pack root R gives R/Server/WonderWeapons/Zephyr/Item, with the Interactions
		// and RootInteractions subfolders beneath it.
		Path assetDir = pack.getRoot().resolve(ASSET_DIR);
		try {
			// An IOException here skips the RootInteractions load as well, so a failure on the
			// first store leaves neither loaded.
			Interaction.getAssetStore().loadAssetsFromDirectory(pack.getName(), assetDir.resolve("Interactions"));
			RootInteraction.getAssetStore().loadAssetsFromDirectory(pack.getName(), assetDir.resolve("RootInteractions"));
			LOGGER.atInfo().log("Loaded Zephyr-only assets.");
		} catch (IOException e) {
			LOGGER.atSevere().withCause(e).log("Failed to load Zephyr-only assets from %s: Eclipsebound's vanish is disabled.", assetDir);
		}
	}

	/** True when Zephyr is currently installed, checked live rather than from the cached flag. */
	public boolean isInstalled() {
		// Unlike present, this value can change after init. It may report Zephyr installed while
		// the API stays disabled until init runs again.
		return PluginManager.get().getPlugin(ZEPHYR_ID) != null;
	}

	/** True when gameplay code can safely reach the Zephyr API. */
	public boolean isAvailable() {
		return api() != null;
	}

	/** True while a player's Zephyr vanish is on cooldown; false when Zephyr is absent. */
	public boolean isVanishOnCooldown(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref) {
		ZephyrAPI api = api();
		return api != null && api.isVanishOnCooldown(store, ref);
	}

	/** Milliseconds left on a player's Zephyr vanish cooldown, or 0 when Zephyr is absent. */
	public long getVanishCooldownRemainingMs(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref) {
		ZephyrAPI api = api();
		// A result of 0 also covers the absent case, so the value alone cannot tell an absent
		// Zephyr apart from no cooldown.
		return api != null ? api.getVanishCooldownRemainingMs(store, ref) : 0L;
	}

	/** Runs {@code handler} when a player's Zephyr vanish starts. Does nothing when Zephyr is absent. */
	public void registerVanishStartListener(@Nonnull EventRegistry registry, @Nonnull Consumer<Ref<EntityStore>> handler) {
		if (!present) {
			LOGGER.atFine().log("Skipping vanish start listener registration: Zephyr not present");
			return;
		}
		// The lambda unwraps the event to its player ref, so handlers never see Zephyr event
		// types.
		registry.register(VanishStartEvent.class, event -> handler.accept(event.getPlayer()));
		LOGGER.atFine().log("Vanish start listener registered");
	}

	/** Runs {@code handler} when a player's Zephyr vanish ends. Does nothing when Zephyr is absent. */
	public void registerVanishEndListener(@Nonnull EventRegistry registry, @Nonnull Consumer<Ref<EntityStore>> handler) {
		if (!present) {
			LOGGER.atFine().log("Skipping vanish end listener registration: Zephyr not present");
			return;
		}
		// A listener skipped here is not added later, even if a later init finds Zephyr.
		registry.register(VanishEndEvent.class, event -> handler.accept(event.getPlayer()));
		LOGGER.atFine().log("Vanish end listener registered");
	}

	@Nullable
	private ZephyrAPI api() {
		// Gating on present keeps ZephyrAPI.get() from being called unless init confirmed the API
		// class loads.
		return present ? ZephyrAPI.get() : null;
	}
}
