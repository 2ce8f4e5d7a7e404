/*
 * J27: recipes.json overrides reach this plugin's items' recipes: disabled when the items load,
 * patched with the stored quantities after Save, and back to the default when cleared.
 */
package fendarix.wonderweapon.config;

import static fendarix.wonderweapon.ui.UiTestSupport.last;
import static fendarix.wonderweapon.ui.UiTestSupport.valueSet;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.JsonParser;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.StandInServer;
import com.hypixel.hytale.server.core.asset.type.item.config.CraftingRecipe;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Arrays;

import org.joml.Vector3d;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import fendarix.wonderweapon.TestServer;
import fendarix.wonderweapon.ui.UiTestSupport;

class RecipeRegistryTest {
    private static final String ITEM = "FendaRix_Freeze_Ray";
    private static StandInServer server;

    @BeforeAll
    static void boot() throws Exception {
        TestServer.cleanConfig();
        TestServer.writeConfig("recipes.json", "{\"" + ITEM + "\": {\"craftable\": false}}");
        server = UiTestSupport.boot();
    }

    private static String inputs() {
        return Arrays.stream(CraftingRecipe.getAssetMap().getAsset(ITEM).getInput())
                .map(input -> input.getItemId() + " x" + input.getQuantity()).toList().toString();
    }

    private static void save(Ref<EntityStore> admin, int iron) {
        server.handleLine(admin, "/www settings");
        server.handleLine(admin, "ui {\"@Field0\": 5, \"@Field1\": 4, \"@Field2\": 10, \"@RecipeCraftable0\": true,"
                + " \"@RecipeInput0\": " + iron + ", \"@RecipeInput1\": 2, \"@EnableAbilityIcons\": true}");
        server.tick();
    }

    @Test
    void overridesDisablePatchAndRestoreTheItemsRecipe() throws Exception {
        assertNull(CraftingRecipe.getAssetMap().getAsset(ITEM));

        Ref<EntityStore> admin = server.connectPlayer("Admin", true, new Vector3d(0, 64, 0));
        save(admin, 5);
        assertEquals("[Ingredient_Bar_Iron x5, Ingredient_Ice_Crystal x2]", inputs());

        // All quantities back at their defaults: the input list is dropped and the override with it.
        save(admin, 3);
        assertEquals(JsonParser.parseString("{}"), JsonParser.parseString(TestServer.readConfig("recipes.json")));
        assertEquals("[Ingredient_Bar_Iron x3, Ingredient_Ice_Crystal x2]", inputs());

        // A stored input without a quantity shows on the page as 1, as patch reads it.
        TestServer.writeConfig("recipes.json", "{\"" + ITEM + "\": {\"input\": [{\"itemId\": \"Ingredient_Bar_Iron\"}]}}");
        RecipeConfig.reload();
        server.handleLine(admin, "/www settings");
        assertEquals(1.0, valueSet(last(server.getStore().getComponent(admin, PlayerRef.getComponentType())),
                "#RecipesContentRows[1] #RowField.Value"));
    }
}
