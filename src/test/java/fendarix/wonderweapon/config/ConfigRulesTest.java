/*
 * The rules the config files rest on: unreadable files are not applied and not overwritten,
 * renamed keys are migrated and saved, and overrides of unknown keys or of the wrong type are
 * ignored with one warning each.
 */
package fendarix.wonderweapon.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fendarix.wonderweapon.FendaRixLogger;
import fendarix.wonderweapon.TestServer;
import fendarix.wonderweapon.tuning.Tunable;
import fendarix.wonderweapon.tuning.TuningRegistry;

/**
 * Exercises ConfigLoader through WeaponDamageConfig, SettingsConfig and RecipeConfig against files
 * in a per-test temporary folder, and TuningRegistry against a map-backed Tunable. Malformed JSON
 * is written on purpose so that load falls back to defaults and marks the file. After that, saves
 * leave its bytes untouched until a successful reload clears the mark. Each test builds its own
 * ConfigLoader, so its unreadable set starts empty, while the config classes are reached through
 * static calls that keep their state between them.
 */
class ConfigRulesTest {
    /**
     * Saved files are compared after parsing, so the pretty layout this produces does not affect
     * the asserts.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    @TempDir
    Path dir;

    @Test
    void unreadableDamageFileIsNotAppliedNorOverwrittenUntilFixed() throws Exception {
        ConfigLoader loader = new ConfigLoader(FendaRixLogger.get());
        Path file = dir.resolve("weapon_damages.json");
        // The final closing brace is missing, so parsing fails and the loader marks the file
        // unreadable.
        Files.writeString(file, "{\"Quasar\": {\"Primary\": {\"BaseDamage\": 40}");
        WeaponDamageConfig.load(loader, dir.toFile(), GSON);
        // The fallback defaults have no Quasar section, so the 40 from the broken file is not
        // applied.
        assertTrue(WeaponDamageConfig.getSection("Quasar", "Primary").isEmpty());

        WeaponDamageConfig.setSection("Quasar", "Primary", Map.of("BaseDamage", new JsonPrimitive(10)));
        WeaponDamageConfig.saveToDisk();
        // The save is refused, so the file keeps its exact broken text; it is compared as raw text
        // because it cannot be parsed.
        assertEquals("{\"Quasar\": {\"Primary\": {\"BaseDamage\": 40}", Files.readString(file));

        Files.writeString(file, "{\"Quasar\": {\"Primary\": {\"BaseDamage\": 40}}}");
        // The file is valid now, and a successful load removes it from the loader's unreadable
        // set, which is why the next save writes 10.
        WeaponDamageConfig.reload();
        assertEquals(40, WeaponDamageConfig.getSection("Quasar", "Primary").get("BaseDamage").getAsInt());
        WeaponDamageConfig.setSection("Quasar", "Primary", Map.of("BaseDamage", new JsonPrimitive(10)));
        WeaponDamageConfig.saveToDisk();
        assertEquals(JsonParser.parseString("{\"Quasar\": {\"Primary\": {\"BaseDamage\": 10}}}"),
                JsonParser.parseString(Files.readString(file)));
    }

    @Test
    void unreadableSettingsFallBackToDefaultsAndAreNotOverwritten() throws Exception {
        ConfigLoader loader = new ConfigLoader(FendaRixLogger.get());
        Path file = dir.resolve("settings.json");
        // fals is not a JSON literal, so the whole file fails to parse.
        Files.writeString(file, "{\"enableAbilityIcons\": fals");
        SettingsConfig.load(loader, dir.toFile(), GSON);
        // The flag reads true, the default value, not the false the broken file was meant to hold.
        assertTrue(SettingsConfig.get().enableAbilityIcons);

        SettingsConfig.get().enableAbilityIcons = false;
        SettingsConfig.saveToDisk();
        // The changed value is not written; the broken file stays as it was.
        assertEquals("{\"enableAbilityIcons\": fals", Files.readString(file));
    }

    @Test
    void renamedKeysAndItemIdsAreMigratedAndSaved() throws Exception {
        ConfigLoader loader = new ConfigLoader(FendaRixLogger.get());
        // Old keys: Soulblight_V1 here and FendaRix_Soulblight_Longsword_V1 below. After load, the
        // asserts expect Soulblight_Ashen and FendaRix_Soulblight_Ashen_Longsword on disk without
        // any explicit save call.
        Files.writeString(dir.resolve("weapon_damages.json"), "{\"Soulblight_V1\": {\"Primary\": {\"BaseDamage\": 12}}}");
        Files.writeString(dir.resolve("recipes.json"),
                "{\"FendaRix_Soulblight_Longsword_V1\": {\"craftable\": false}}");
        WeaponDamageConfig.load(loader, dir.toFile(), GSON);
        RecipeConfig.load(loader, dir.toFile(), GSON);

        assertEquals(JsonParser.parseString("{\"Soulblight_Ashen\": {\"Primary\": {\"BaseDamage\": 12}}}"),
                JsonParser.parseString(Files.readString(dir.resolve("weapon_damages.json"))));
        assertEquals(JsonParser.parseString("{\"FendaRix_Soulblight_Ashen_Longsword\": {\"craftable\": false}}"),
                JsonParser.parseString(Files.readString(dir.resolve("recipes.json"))));
    }

    @Test
    void overridesOfUnknownKeysOrWrongTypeAreIgnoredWithOneWarningEach() throws Exception {
        // The log is shared across tests, so it is cleared to keep the counts below to this test's
        // warnings.
        TestServer.LOG.clear();
        Files.writeString(dir.resolve("weapon_damages.json"),
                "{\"Heartroot\": {\"Slow\": {\"HitsPerStack\": 2, \"Enabled\": 3, \"Bogus\": 1}}}");
        WeaponDamageConfig.load(new ConfigLoader(FendaRixLogger.get()), dir.toFile(), GSON);

        Map<String, JsonPrimitive> defaults = new LinkedHashMap<>();
        defaults.put("HitsPerStack", new JsonPrimitive(4));
        defaults.put("Enabled", new JsonPrimitive(true));
        Map<String, Map<String, JsonPrimitive>> applied = new HashMap<>();
        // The method reference stores each applied section in the map under its section name, so
        // the asserts can read what registration pushed.
        Tunable target = applied::put;
        TuningRegistry.register(target, "Heartroot", "Slow", TuningRegistry.Kind.MECHANIC, defaults);
        TuningRegistry.applyAll();
        // applyAll runs twice, so a count of 1 below shows each ignored override is warned about
        // once, not on every apply.
        TuningRegistry.applyAll();

        // The file's 2 replaces the default 4, while Enabled keeps its default true because the
        // number 3 was rejected.
        assertEquals(2, applied.get("Slow").get("HitsPerStack").getAsInt());
        assertTrue(applied.get("Slow").get("Enabled").getAsBoolean());
        assertFalse(applied.get("Slow").containsKey("Bogus"));
        assertEquals(1, TestServer.count("Ignoring override Heartroot > Slow > Enabled"));
        assertEquals(1, TestServer.count("Ignoring override Heartroot > Slow > Bogus"));
        assertNotNull(target);
    }
}
