/*
 * Holds the plugin's global settings as one shared instance, built by ConfigLoader from
 * settings.json and a bundled defaults resource. load stores the loader, directory and Gson in
 * static fields so that saveToDisk and reload can reuse them, which means both need load to have
 * run first.
 */
package fendarix.wonderweapon.config;

import com.google.gson.Gson;
import com.hypixel.hytale.logger.HytaleLogger;

import java.io.File;

import fendarix.wonderweapon.FendaRixLogger;

public final class SettingsConfig {
	private static final HytaleLogger LOGGER = FendaRixLogger.get();
	private static final String CONFIG_FILE = "settings.json";
	private static final String DEFAULTS_RESOURCE = "Wans_Wonder_Weapons_Settings/settings_defaults.json";

	private static SettingsConfig instance;
	private static ConfigLoader configLoader;
	private static File configDir;
	private static Gson gson;

	public boolean enableAbilityIcons = true;

	public static void load(ConfigLoader loader, File dir, Gson gsonInstance) {
		configLoader = loader;
		configDir = dir;
		gson = gsonInstance;
		instance = loader.load(SettingsConfig.class, CONFIG_FILE, DEFAULTS_RESOURCE, dir, gsonInstance);
		LOGGER.atInfo().log("Settings loaded");
	}

	public static void saveToDisk() {
		configLoader.save(new File(configDir, CONFIG_FILE), instance, gson);
	}

	public static void reload() {
		load(configLoader, configDir, gson);
	}

	/**
	 * Returns null until load has run.
	 */
	public static SettingsConfig get() {
		return instance;
	}
}
