/*
 * J24 and J25: /www settings opens the admin page with every tuned value and recipe row; tabs,
 * selection, search and reset update it in place; Save writes the three config files, re-applies
 * the tuning and closes the page.
 */
package fendarix.wonderweapon.ui;

import static fendarix.wonderweapon.ui.UiTestSupport.appended;
import static fendarix.wonderweapon.ui.UiTestSupport.last;
import static fendarix.wonderweapon.ui.UiTestSupport.valueSet;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;
import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.HostModules;
import com.hypixel.hytale.server.StandInServer;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3d;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import fendarix.wonderweapon.TestServer;

/**
 * Drives the admin page of one connected player and reads the UI packets recorded on that player's
 * PlayerRef. The command opens the page, and each "ui {...}" line stands for a page event whose
 * keys pick a tab, select a section, search, reset or save. Every assertion checks only the last
 * packet, through valueSet and appended. The page is opened again in each test because Save closes
 * it, and the config files written by one save stay in place for the rest of the class.
 */
class WeaponDamageAdminPageTest {
    private static final String PAGE = "WeaponDamageAdminPage";
    private static StandInServer server;
    private static Ref<EntityStore> admin;
    private static PlayerRef client;

    @BeforeAll
    static void boot() throws Exception {
        TestServer.cleanConfig();
        server = UiTestSupport.boot();
        admin = server.connectPlayer("Admin", true, new Vector3d(0, 64, 0));
        // The PlayerRef component records every UI packet sent to this player, and the tests read
        // those recordings.
        client = server.getStore().getComponent(admin, PlayerRef.getComponentType());
        server.tick();
    }

    /**
     * Builds the payload of a Save event: the three damage fields in the order burn, cooldown and
     * blast, then the craftable checkbox, then the quantities of the two recipe inputs, with
     * ability icons turned on. The doubles are joined with Java's default formatting, so 5 is sent
     * as 5.0.
     */
    private static String save(double burn, double cooldown, double blast, boolean craftable, int iron, int crystal) {
        return "ui {\"@Field0\": " + burn + ", \"@Field1\": " + cooldown + ", \"@Field2\": " + blast
                + ", \"@RecipeCraftable0\": " + craftable + ", \"@RecipeInput0\": " + iron + ", \"@RecipeInput1\": " + crystal
                + ", \"@EnableAbilityIcons\": true}";
    }

    @Test
    void settingsCommandOpensThePageWithEveryTunedValueAndRecipeRow() {
        server.handleLine(admin, "/www settings");
        PlayerRef.UIPacket page = last(client);
        assertEquals("OpenPage " + PAGE, page.kind() + " " + page.target());
        assertEquals(1, appended(page, null, "Pages/WonderWeaponsAdmin.ui"));
        // The info label shows the plugin's version text.
        assertEquals("v1.0.0", valueSet(page, "#InfoLabel.Text"));
        // Weapons sorted by label: Eclipsebound (two scorch values), then Freeze Ray (one damage).
        assertEquals(2, appended(page, "#Sidebar", "Pages/WonderWeaponsSidebarButton.ui"));
        // Freeze Ray is the second sidebar button, after Eclipsebound.
        assertEquals("Freeze Ray", valueSet(page, "#Sidebar[1].TextSpans").toString());
        assertEquals(3, appended(page, "#ContentRows", "Pages/WonderWeaponsDamageRow.ui"));
        // The first section is selected on open, so its two rows show: row 1 holds 4.0, the scorch
        // cooldown default, and row 2, which belongs to Freeze Ray, starts hidden.
        assertEquals(4.0, valueSet(page, "#ContentRows[1] #RowField.Value"));
        assertEquals(false, valueSet(page, "#ContentRows[2].Visible"));
        // The recipe tab has one craftable row and two input rows; row 2, the second input, holds
        // 2.0, the default crystal quantity.
        assertEquals(1, appended(page, "#RecipesContentRows", "Pages/WonderWeaponsCraftableRow.ui"));
        assertEquals(2, appended(page, "#RecipesContentRows", "Pages/WonderWeaponsDamageRow.ui"));
        assertEquals(2.0, valueSet(page, "#RecipesContentRows[2] #RowField.Value"));
    }

    @Test
    void pageUpdatesInPlaceAndSaveWritesAppliesAndCloses() throws Exception {
        server.handleLine(admin, "/www settings");
        server.handleLine(admin, "ui {\"Tab\": \"recipes\"}");
        // Switching to the recipes tab is done by changing visibility, so the main content stays
        // built but is hidden.
        assertEquals(true, valueSet(last(client), "#RecipesContent.Visible"));
        assertEquals(false, valueSet(last(client), "#MainContent.Visible"));

        server.handleLine(admin, "ui {\"Section\": \"Freeze_Ray\"}");
        // Selecting the Freeze_Ray section shows its row 2 and hides Eclipsebound's row 0, using
        // the same row indices as on open.
        assertEquals("Freeze Ray", valueSet(last(client), "#SectionTitleLabel.Text"));
        assertEquals(true, valueSet(last(client), "#ContentRows[2].Visible"));
        assertEquals(false, valueSet(last(client), "#ContentRows[0].Visible"));

        // Search is case-insensitive.
        server.handleLine(admin, "ui {\"@SearchQuery\": \"RAY\"}");
        // The query matches only Freeze Ray, so Eclipsebound's button is hidden.
        assertEquals(false, valueSet(last(client), "#Sidebar[0].Visible"));
        assertEquals(true, valueSet(last(client), "#Sidebar[1].Visible"));

        server.handleLine(admin, "ui {\"Reset\": \"true\"}");
        // Reset puts row 2 back to 10.0, its blast default.
        assertEquals(10.0, valueSet(last(client), "#ContentRows[2] #RowField.Value"));

        // Burn 5 and cooldown 4 equal their defaults and are left out, blast 25 is stored, and
        // craftable true is not written. Iron 5 differs from its default of 3, and the input list
        // is then written in full, including crystal 2, which is its default.
        server.handleLine(admin, save(5, 4, 25, true, 5, 2));
        assertEquals("ClosePage " + PAGE, last(client).kind() + " " + last(client).target());
        assertEquals(JsonParser.parseString("{\"enableAbilityIcons\": true}"),
                JsonParser.parseString(TestServer.readConfig("settings.json")));
        assertEquals(JsonParser.parseString("{\"Freeze_Ray\": {\"Blast\": {\"Physical\": 25.0}}}"),
                JsonParser.parseString(TestServer.readConfig("weapon_damages.json")));
        assertEquals(JsonParser.parseString("{\"FendaRix_Freeze_Ray\": {\"input\": ["
                        + "{\"itemId\": \"Ingredient_Bar_Iron\", \"quantity\": 5},"
                        + "{\"itemId\": \"Ingredient_Ice_Crystal\", \"quantity\": 2}]}}"),
                JsonParser.parseString(TestServer.readConfig("recipes.json")));

        // A bare living target is built at z 2, in front of the admin, to measure the damage of
        // the ray after the save.
        Holder<EntityStore> holder = new Holder<>();
        holder.putComponent(TransformComponent.getComponentType(), new TransformComponent(new Vector3d(0, 64, 2), new Rotation3f()));
        HostModules.addLivingComponents(holder);
        Ref<EntityStore> target = server.getStore().addEntity(holder, AddReason.SPAWN);
        TestServer.run(server, admin, InteractionType.Primary, "Test_Ray_Hit", target);
        // Health of 75 matches a start of 100 less the saved 25, which shows that the new blast
        // value takes effect without a restart.
        assertEquals(75.0f, server.getStore().getComponent(target, EntityStatMap.getComponentType())
                .getStatValue(DefaultEntityStatTypes.getHealth()));
    }

    @Test
    void saveLeavesOutDefaultsAndStoresUncheckedCraftableAsFalse() throws Exception {
        server.handleLine(admin, "/www settings");
        // Values within 0.05 of their defaults (5, 4, 10) are not stored.
        server.handleLine(admin, save(5.04, 3.96, 10.049, false, 3, 2));
        // 5.04, 3.96 and 10.049 each lie within 0.05 of 5, 4 and 10, so no damage key is written
        // and the file holds an empty object.
        assertEquals(JsonParser.parseString("{}"), JsonParser.parseString(TestServer.readConfig("weapon_damages.json")));
        // Iron 3 and crystal 2 equal their defaults, so no input list is written and only the
        // false craftable flag is kept.
        assertEquals(JsonParser.parseString("{\"FendaRix_Freeze_Ray\": {\"craftable\": false}}"),
                JsonParser.parseString(TestServer.readConfig("recipes.json")));
    }
}
