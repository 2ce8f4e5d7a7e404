/*
 * Runs an admin page with three tabs: per-weapon tuning values, recipe craftability and ingredient
 * quantities, and a global ability-icon toggle. When the class loads, it flattens the tuning
 * registry snapshot and the recipe defaults into fixed, ordered lists. Those lists set every UI
 * row index and every numbered event key (@FieldN, @FlagN, @RecipeCraftableN, @RecipeInputN).
 * build() appends every row for every weapon once and hides all but the selected weapon's rows.
 * Later tab, sidebar, search and reset events only send small visibility or value updates,
 * addressing rows by computed offsets. One Save event carries every row value; the page writes
 * settings, damage overrides and recipe overrides to disk, reapplies the registries and closes.
 */
package fendarix.wonderweapon.ui;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.ui.Value;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import fendarix.wonderweapon.FendaRixLogger;
import fendarix.wonderweapon.WonderWeaponPlugin;
import fendarix.wonderweapon.config.RecipeConfig;
import fendarix.wonderweapon.config.RecipeRegistry;
import fendarix.wonderweapon.config.SettingsConfig;
import fendarix.wonderweapon.config.WeaponDamageConfig;
import fendarix.wonderweapon.tuning.TuningRegistry;

/**
 * Admin GUI for weapon damage, recipe and global settings.
 * <p>
 * The panel has three top-level tabs:
 * <ul>
 *   <li>Weapon Damage — the damage tuning editor (sidebar with search, content rows)</li>
 *   <li>Recipes — craftable flag and ingredient quantities per weapon</li>
 *   <li>Settings — global settings (ability icons)</li>
 * </ul>
 */
public class WeaponDamageAdminPage extends InteractiveCustomUIPage<WeaponDamageAdminPage.PageEventData> {

    private static final HytaleLogger LOGGER = FendaRixLogger.get();
    // ── UI asset paths ──
    private static final String SIDEBAR_BUTTON_PATH = "Pages/WonderWeaponsSidebarButton.ui";
    /**
     * Template for a numeric row; recipe ingredient rows use it too, so both tabs read the value
     * through "#RowField.Value".
     */
    private static final String ROW_TEMPLATE = "Pages/WonderWeaponsDamageRow.ui";
    /**
     * Template for a checkbox row, used for tuning values whose default is a JSON boolean.
     */
    private static final String BOOLEAN_ROW_TEMPLATE = "Pages/WonderWeaponsBooleanRow.ui";
    /**
     * Template for the first row of each recipe weapon; its checkbox holds the craftable flag.
     */
    private static final String CRAFTABLE_ROW_TEMPLATE = "Pages/WonderWeaponsCraftableRow.ui";
    /**
     * Unselected sidebar style; handleSectionChange and handleRecipeSectionChange use it to clear
     * the highlight on the previously selected button.
     */
    private static final Value<String> BUTTON_STYLE =
            Value.ref(SIDEBAR_BUTTON_PATH, "LabelStyle");
    private static final Value<String> BUTTON_SELECTED_STYLE =
            Value.ref(SIDEBAR_BUTTON_PATH, "SelectedLabelStyle");
    /**
     * The root layout appended in build(); the tab styles below are defined in this same asset.
     */
    private static final String ADMIN_UI_PATH = "Pages/WonderWeaponsAdmin.ui";
    private static final Value<String> TAB_ACTIVE_STYLE =
            Value.ref(ADMIN_UI_PATH, "TabActiveStyle");
    private static final Value<String> TAB_INACTIVE_STYLE =
            Value.ref(ADMIN_UI_PATH, "TabInactiveStyle");

    // ── Tab indices ──
    private static final int TAB_DAMAGES = 0;
    /**
     * currentTab holds one of these three values and applyTabVisibility compares against each of
     * them.
     */
    private static final int TAB_RECIPES = 1;
    private static final int TAB_SETTINGS = 2;

    /** All weapons with their damage fields and labels. Built from the tuning registry snapshot. */
    private static final List<WeaponEntry> WEAPONS = loadWeaponEntries();
    private static final int TOTAL_NUMERIC_FIELDS;
    private static final int TOTAL_BOOLEAN_FIELDS;
    /** Numeric values closer than this to their default are not stored as overrides. */
    private static final double DEFAULT_MATCH_TOLERANCE = 0.05;

    // ── Recipe tab data ──
    private static final List<RecipeWeaponEntry> RECIPE_WEAPONS;
    private static final int TOTAL_RECIPE_INPUT_FIELDS;
    /**
     * Recipe defaults keyed by recipe item id; RECIPE_WEAPONS is built from these keys, so every
     * listed weapon has an entry here.
     */
    private static final Map<String, RecipeConfig.RecipeEntry> RECIPE_DEFAULTS;

    // Page state: active tab, selected sections, and search queries.
    private int currentTab = TAB_DAMAGES;
    /**
     * Index into WEAPONS of the weapon whose rows are shown; it is also the child index of its
     * sidebar button.
     */
    private int selectedIndex = 0;
    /**
     * Kept so that a rebuild writes the last query back into the search bar.
     */
    private String searchQuery = "";
    /**
     * Index into RECIPE_WEAPONS; it matches the child index in #RecipesSidebar.
     */
    private int selectedRecipeIndex = 0;
    private String recipesSearchQuery = "";

    // Weapons that had their recipe values reset to mod defaults this session.
    // Populated by handleRecipesReset(); read by buildRecipeRows() so a rebuild
    // shows the defaults instead of the stored overrides.
    private final Set<String> resetRecipeWeapons = new HashSet<>();

    static {
        // WEAPONS is already filled here because static initializers run in source order. Example:
        // fields [numeric, boolean, numeric] give numeric=2 and booleans=1.
        int numeric = 0;
        int booleans = 0;
        for (WeaponEntry w : WEAPONS) {
            for (DamageField f : w.fields) {
                if (f.isBoolean) {
                    booleans++;
                    continue;
                }
                numeric++;
            }
        }
        TOTAL_NUMERIC_FIELDS = numeric;
        TOTAL_BOOLEAN_FIELDS = booleans;
        // RECIPE_DEFAULTS must be set before RECIPE_WEAPONS because the builder receives it; the
        // builder also reads WEAPONS to pick labels.
        RECIPE_DEFAULTS = RecipeRegistry.getDefaults();
        RECIPE_WEAPONS = buildRecipeWeaponEntries(RECIPE_DEFAULTS);
        int recipeInputCount = 0;
        for (RecipeWeaponEntry w : RECIPE_WEAPONS) {
            recipeInputCount += w.inputs.size();
        }
        TOTAL_RECIPE_INPUT_FIELDS = recipeInputCount;
    }

    public WeaponDamageAdminPage(@Nonnull PlayerRef playerRef) {
        // The codec turns each incoming client event into a fresh PageEventData for
        // handleDataEvent.
        super(playerRef, CustomPageLifetime.CanDismissOrCloseThroughInteraction, PageEventData.CODEC);
    }

    @Override
    public void build(@Nonnull Ref<EntityStore> ref, @Nonnull UICommandBuilder commands,
                      @Nonnull UIEventBuilder events, @Nonnull Store<EntityStore> store) {

        // Append the shared admin panel layout once. Tab content is swapped by visibility.
        commands.append(ADMIN_UI_PATH);
        // Shows the plugin version in the panel's info label.
        commands.set("#InfoLabel.Text", WonderWeaponPlugin.getVersion());
        // Runs after the layout is appended so the tab buttons and content groups it styles exist.
        applyTabVisibility(commands);

        // Tab switching
        events.addEventBinding(CustomUIEventBindingType.Activating, "#TabDamages", EventData.of("Tab", "damages"));
        // Each tab button sends only a "Tab" key, which handleDataEvent routes to handleTabChange.
        events.addEventBinding(CustomUIEventBindingType.Activating, "#TabRecipes", EventData.of("Tab", "recipes"));
        events.addEventBinding(CustomUIEventBindingType.Activating, "#TabSettings", EventData.of("Tab", "settings"));

        // Each tab populates its own top-level content group.
        buildDamagesContent(commands, events);
        // All three tabs are filled on every build, whichever tab is active, so switching tabs
        // later needs no rebuild.
        buildRecipesContent(commands, events);
        buildSettingsContent(commands);

        // Save button (single, shared across tabs)
        bindSaveButton(events);
    }

    /**
     * Styles and visibility both come only from currentTab, so build() and handleTabChange always
     * produce the same appearance for the same tab.
     */
    private void applyTabVisibility(UICommandBuilder commands) {
        commands.set("#TabDamages.Style", currentTab == TAB_DAMAGES ? TAB_ACTIVE_STYLE : TAB_INACTIVE_STYLE);
        commands.set("#TabRecipes.Style", currentTab == TAB_RECIPES ? TAB_ACTIVE_STYLE : TAB_INACTIVE_STYLE);
        commands.set("#TabSettings.Style", currentTab == TAB_SETTINGS ? TAB_ACTIVE_STYLE : TAB_INACTIVE_STYLE);
        commands.set("#MainContent.Visible", currentTab == TAB_DAMAGES);
        commands.set("#RecipesContent.Visible", currentTab == TAB_RECIPES);
        commands.set("#SettingsContent.Visible", currentTab == TAB_SETTINGS);
    }

    /**
     * Reads WEAPONS.get(selectedIndex) without a size check. The search text is written back only
     * when non-empty, so an unused bar keeps its initial value.
     */
    private void buildDamagesContent(UICommandBuilder commands, UIEventBuilder events) {
        commands.set("#SectionTitleLabel.Text", WEAPONS.get(selectedIndex).label);
        buildSidebar(commands, events);
        bindSearch(events);
        if (!searchQuery.isEmpty()) {
            commands.set("#SearchBar.Value", searchQuery);
        }
        buildContentRows(commands);
        bindResetButton(events);
    }

    private void buildRecipesContent(UICommandBuilder commands, UIEventBuilder events) {
        // With no recipe weapons nothing is appended, so selectedRecipeIndex 0 is never used to
        // index the empty list.
        if (RECIPE_WEAPONS.isEmpty()) {
            return;
        }
        commands.set("#RecipesSectionTitleLabel.Text", RECIPE_WEAPONS.get(selectedRecipeIndex).label);
        buildRecipesSidebar(commands, events);
        bindRecipesSearch(events);
        if (!recipesSearchQuery.isEmpty()) {
            commands.set("#RecipesSearchBar.Value", recipesSearchQuery);
        }
        buildRecipeRows(commands);
        bindRecipesResetButton(events);
    }

    private void buildSettingsContent(UICommandBuilder commands) {
        SettingsConfig settings = SettingsConfig.get();
        // A missing settings object shows the checkbox as checked.
        boolean abilityIconsEnabled = settings == null || settings.enableAbilityIcons;
        commands.set("#EnableAbilityIconsCheckBox.Value", abilityIconsEnabled);
    }

    // ── Sidebar ──

    private void buildSidebar(UICommandBuilder commands, UIEventBuilder events) {
        // Appends one button per weapon in WEAPONS order, so button i is weapon i. Matching is a
        // case-insensitive substring test: query "RAY" keeps a "Freeze Ray" button and hides
        // "Sword".
        String lowerQuery = searchQuery.toLowerCase();
        for (int i = 0; i < WEAPONS.size(); i++) {
            WeaponEntry weapon = WEAPONS.get(i);
            commands.append("#Sidebar", SIDEBAR_BUTTON_PATH);
            commands.set("#Sidebar[" + i + "].TextSpans", Message.raw(weapon.label));
            if (i == selectedIndex) {
                commands.set("#Sidebar[" + i + "].Style", BUTTON_SELECTED_STYLE);
            }
            if (!lowerQuery.isEmpty() && !weapon.label.toLowerCase().contains(lowerQuery)) {
                commands.set("#Sidebar[" + i + "].Visible", false);
            }
            // The event sends the weapon name, which is unique because loadWeaponEntries groups by
            // it; the label could repeat.
            events.addEventBinding(CustomUIEventBindingType.Activating, "#Sidebar[" + i + "]",
                    EventData.of("Section", weapon.name));
        }
    }

    // ── Recipes sidebar ──

    private void buildRecipesSidebar(UICommandBuilder commands, UIEventBuilder events) {
        // Same layout as the damage sidebar, but the event sends the recipe item id under
        // "RecipeSection".
        String lowerQuery = recipesSearchQuery.toLowerCase();
        for (int i = 0; i < RECIPE_WEAPONS.size(); i++) {
            RecipeWeaponEntry weapon = RECIPE_WEAPONS.get(i);
            commands.append("#RecipesSidebar", SIDEBAR_BUTTON_PATH);
            commands.set("#RecipesSidebar[" + i + "].TextSpans", Message.raw(weapon.label));
            if (i == selectedRecipeIndex) {
                commands.set("#RecipesSidebar[" + i + "].Style", BUTTON_SELECTED_STYLE);
            }
            if (!lowerQuery.isEmpty() && !weapon.label.toLowerCase().contains(lowerQuery)) {
                commands.set("#RecipesSidebar[" + i + "].Visible", false);
            }
            events.addEventBinding(CustomUIEventBindingType.Activating, "#RecipesSidebar[" + i + "]",
                    EventData.of("RecipeSection", weapon.itemId));
        }
    }

    private void bindSearch(UIEventBuilder events) {
        // The @-prefixed key is paired with the bar's value path. The codec decodes the same key
        // as a string, so each change event carries the current text.
        events.addEventBinding(CustomUIEventBindingType.ValueChanged, "#SearchBar",
                EventData.of("@SearchQuery", "#SearchBar.Value"), false);
    }

    private void bindRecipesSearch(UIEventBuilder events) {
        events.addEventBinding(CustomUIEventBindingType.ValueChanged, "#RecipesSearchBar",
                EventData.of("@RecipesSearchQuery", "#RecipesSearchBar.Value"), false);
    }

    // ── Content rows ──

    private void buildContentRows(UICommandBuilder commands) {
        // Every weapon's rows go into one #ContentRows container with a running index. Example:
        // weapon 0 has 3 fields and weapon 1 has 2, so weapon 1 uses rows 3 and 4, which matches
        // getRowOffset(1)=3.
        int rowIdx = 0;
        for (int i = 0; i < WEAPONS.size(); i++) {
            WeaponEntry weapon = WEAPONS.get(i);
            boolean visible = (i == selectedIndex);

            for (DamageField field : weapon.fields) {
                if (field.isBoolean) {
                    commands.append("#ContentRows", BOOLEAN_ROW_TEMPLATE);
                    commands.set("#ContentRows[" + rowIdx + "] #RowLabel.TextSpans", Message.raw(field.label));
                    // currentValue returns the stored override when its type matches the default,
                    // otherwise the default, so the getter never meets a mismatched type.
                    commands.set("#ContentRows[" + rowIdx + "] #RowCheckBox.Value", currentValue(weapon, field).getAsBoolean());
                } else {
                    commands.append("#ContentRows", ROW_TEMPLATE);
                    commands.set("#ContentRows[" + rowIdx + "] #RowLabel.TextSpans", Message.raw(field.label));
                    // Numeric rows get the override or default as a double, whether the JSON value
                    // was an int or a float.
                    commands.set("#ContentRows[" + rowIdx + "] #RowField.Value", currentValue(weapon, field).getAsDouble());
                }
                if (!visible) {
                    commands.set("#ContentRows[" + rowIdx + "].Visible", false);
                }
                rowIdx++;
            }
        }
    }

    // ── Recipe rows ──

    private void buildRecipeRows(UICommandBuilder commands) {
        // Each recipe weapon takes one craftable row plus one row per ingredient. Example: weapon
        // 0 with 2 inputs uses rows 0 to 2, and weapon 1 starts at row 3.
        int rowIdx = 0;
        for (int w = 0; w < RECIPE_WEAPONS.size(); w++) {
            RecipeWeaponEntry weapon = RECIPE_WEAPONS.get(w);
            boolean visible = (w == selectedRecipeIndex);
            // Weapons reset this session show the mod defaults on rebuild, not the stored
            // overrides, until Save writes them.
            RecipeConfig.RecipeEntry entry = resetRecipeWeapons.contains(weapon.itemId)
                    ? RECIPE_DEFAULTS.get(weapon.itemId)
                    : RecipeRegistry.getEffective(weapon.itemId, RECIPE_DEFAULTS.get(weapon.itemId));
            // Falls back to the defaults when getEffective returns null.
            if (entry == null) {
                entry = RECIPE_DEFAULTS.get(weapon.itemId);
            }

            commands.append("#RecipesContentRows", CRAFTABLE_ROW_TEMPLATE);
            // A null entry shows the weapon as not craftable.
            commands.set("#RecipesContentRows[" + rowIdx + "] #RowCheckBox.Value", entry != null && entry.craftable);
            if (!visible) {
                commands.set("#RecipesContentRows[" + rowIdx + "].Visible", false);
            }
            rowIdx++;

            for (int j = 0; j < weapon.inputs.size(); j++) {
                RecipeInputField input = weapon.inputs.get(j);
                commands.append("#RecipesContentRows", ROW_TEMPLATE);
                commands.set("#RecipesContentRows[" + rowIdx + "] #RowLabel.TextSpans", Message.raw(input.label));
                // Missing or shorter input arrays show 0 for the absent ingredients.
                commands.set("#RecipesContentRows[" + rowIdx + "] #RowField.Value", getIngredientQuantity(entry, j));
                if (!visible) {
                    commands.set("#RecipesContentRows[" + rowIdx + "].Visible", false);
                }
                rowIdx++;
            }
        }
    }

    /**
     * The reset payload is just a marker; handleReset works from selectedIndex, not from the
     * event.
     */
    private void bindResetButton(UIEventBuilder events) {
        events.addEventBinding(CustomUIEventBindingType.Activating, "#ResetButton",
                EventData.of("Reset", "true"));
    }

    private void bindRecipesResetButton(UIEventBuilder events) {
        events.addEventBinding(CustomUIEventBindingType.Activating, "#RecipesResetButton",
                EventData.of("RecipesReset", "true"));
    }

    private void bindSaveButton(UIEventBuilder events) {
        // Builds one payload that reads every row of both tabs, hidden or not, so one click
        // captures all edits.
        EventData saveData = new EventData();
        // This walk must match buildContentRows row for row. Numeric and boolean counters are
        // separate: fields [num, bool, num] map @Field0 to row 0, @Flag0 to row 1 and @Field1 to
        // row 2.
        int rowIdx = 0;
        int numericIdx = 0;
        int booleanIdx = 0;
        for (WeaponEntry weapon : WEAPONS) {
            for (DamageField field : weapon.fields) {
                if (field.isBoolean) {
                    saveData.append("@Flag" + booleanIdx, "#ContentRows[" + rowIdx + "] #RowCheckBox.Value");
                    booleanIdx++;
                } else {
                    saveData.append("@Field" + numericIdx, "#ContentRows[" + rowIdx + "] #RowField.Value");
                    numericIdx++;
                }
                rowIdx++;
            }
        }
        // Craftable keys use the weapon index and input keys a global counter. Example: weapon 0
        // has 2 inputs and weapon 1 has 1, giving @RecipeCraftable0 row 0, @RecipeInput0 row 1,
        // @RecipeInput1 row 2, @RecipeCraftable1 row 3, @RecipeInput2 row 4.
        int recipeRowIdx = 0;
        int inputGlobalIdx = 0;
        for (int w = 0; w < RECIPE_WEAPONS.size(); w++) {
            RecipeWeaponEntry weapon = RECIPE_WEAPONS.get(w);
            saveData.append("@RecipeCraftable" + w, "#RecipesContentRows[" + recipeRowIdx + "] #RowCheckBox.Value");
            recipeRowIdx++;
            for (int j = 0; j < weapon.inputs.size(); j++) {
                saveData.append("@RecipeInput" + inputGlobalIdx,
                        "#RecipesContentRows[" + recipeRowIdx + "] #RowField.Value");
                recipeRowIdx++;
                inputGlobalIdx++;
            }
        }
        // The settings checkbox rides in the same payload, so Save also updates the global
        // settings.
        saveData.append("@EnableAbilityIcons", "#EnableAbilityIconsCheckBox.Value");
        events.addEventBinding(CustomUIEventBindingType.Activating, "#SaveButton", saveData);
    }

    @Override
    public void handleDataEvent(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store,
                                @Nonnull PageEventData data) {
        // Tab switch event
        if (data.tab != null) {
            // Dispatch goes by the first non-null string key. Only the Save payload carries none
            // of them, so it reaches the save steps at the end.
            handleTabChange(data.tab);
            return;
        }
        // Section selected in sidebar
        if (data.section != null) {
            handleSectionChange(data.section);
            return;
        }
        // Recipe section selected in recipes sidebar
        if (data.recipeSection != null) {
            handleRecipeSectionChange(data.recipeSection);
            return;
        }
        // Search query changed
        if (data.searchQuery != null) {
            handleSearch(data.searchQuery);
            return;
        }
        // Recipes search query changed
        if (data.recipesSearchQuery != null) {
            handleRecipesSearch(data.recipesSearchQuery);
            return;
        }
        // Reset button clicked — put the selected weapon's rows back to mod defaults in the UI.
        if (data.reset != null) {
            handleReset();
            return;
        }
        // Recipes reset button clicked — put current weapon recipe back to mod defaults in UI.
        if (data.recipesReset != null) {
            handleRecipesReset();
            return;
        }
        // Save button clicked (no other key present)
        applySettings(data);
        // Settings, damage and recipe saves each write their own config file in turn.
        applyAndSave(data);
        applyAndSaveRecipes(data);
        // The page closes after saving. Tab, section, search and reset events return earlier and
        // keep it open.
        close();
    }

    /**
     * Handles a tab button click. Only updates visibility and styles; does
     * not rebuild any content — all tab elements are built once in build().
     */
    private void handleTabChange(String tab) {
        // Any tab value other than "recipes" or "settings" selects the damage tab.
        int newTab;
        switch (tab) {
            case "recipes": newTab = TAB_RECIPES; break;
            case "settings": newTab = TAB_SETTINGS; break;
            default: newTab = TAB_DAMAGES;
        }

        UICommandBuilder commands = new UICommandBuilder();
        if (newTab != currentTab) {
            currentTab = newTab;
            applyTabVisibility(commands);
        }
        // Sent even when the tab did not change, in which case the builder carries no commands.
        sendUpdate(commands, null, false);
    }

    private void applySettings(PageEventData data) {
        // With no settings object nothing is written, and the checkbox value from the payload is
        // dropped.
        SettingsConfig settings = SettingsConfig.get();
        if (settings == null) {
            return;
        }
        settings.enableAbilityIcons = data.enableAbilityIcons;
        SettingsConfig.saveToDisk();
        LOGGER.atInfo().log("Settings saved (abilityIcons=%s)", settings.enableAbilityIcons);
    }

    /**
     * Handles a sidebar selection change. Only updates the sidebar highlight,
     * title label, and row visibility — does not rebuild any elements.
     */
    private void handleSectionChange(String weaponName) {
        // Finds the weapon by name with a linear scan; an unknown name leaves newIndex at -1 and
        // nothing changes.
        int newIndex = -1;
        for (int i = 0; i < WEAPONS.size(); i++) {
            if (WEAPONS.get(i).name.equals(weaponName)) {
                newIndex = i;
                break;
            }
        }

        UICommandBuilder commands = new UICommandBuilder();
        // Reselecting the current weapon is a no-op.
        if (newIndex >= 0 && newIndex != selectedIndex) {
            int oldIndex = selectedIndex;
            selectedIndex = newIndex;

            // Update title label
            commands.set("#SectionTitleLabel.Text", WEAPONS.get(newIndex).label);

            // Update sidebar highlight
            commands.set("#Sidebar[" + oldIndex + "].Style", BUTTON_STYLE);
            commands.set("#Sidebar[" + newIndex + "].Style", BUTTON_SELECTED_STYLE);

            // Toggle content row visibility
            int oldRowStart = getRowOffset(oldIndex);
            // Hides the old weapon's rows by offset. This depends on the row layout from
            // buildContentRows, which stays fixed for the page's lifetime.
            for (int i = 0; i < WEAPONS.get(oldIndex).fields.size(); i++) {
                commands.set("#ContentRows[" + (oldRowStart + i) + "].Visible", false);
            }
            int newRowStart = getRowOffset(newIndex);
            for (int i = 0; i < WEAPONS.get(newIndex).fields.size(); i++) {
                commands.set("#ContentRows[" + (newRowStart + i) + "].Visible", true);
            }
        }
        sendUpdate(commands, null, false);
    }

    private void handleRecipeSectionChange(String itemId) {
        // Same flow as handleSectionChange, but it looks up the recipe item id in RECIPE_WEAPONS.
        int newIndex = -1;
        for (int i = 0; i < RECIPE_WEAPONS.size(); i++) {
            if (RECIPE_WEAPONS.get(i).itemId.equals(itemId)) {
                newIndex = i;
                break;
            }
        }

        UICommandBuilder commands = new UICommandBuilder();
        if (newIndex >= 0 && newIndex != selectedRecipeIndex) {
            int oldIndex = selectedRecipeIndex;
            selectedRecipeIndex = newIndex;

            commands.set("#RecipesSectionTitleLabel.Text", RECIPE_WEAPONS.get(newIndex).label);
            commands.set("#RecipesSidebar[" + oldIndex + "].Style", BUTTON_STYLE);
            commands.set("#RecipesSidebar[" + newIndex + "].Style", BUTTON_SELECTED_STYLE);

            int oldRowStart = getRecipeRowOffset(oldIndex);
            // Each recipe weapon owns its craftable row plus one row per ingredient, hence the 1
            // +.
            int oldRowCount = 1 + RECIPE_WEAPONS.get(oldIndex).inputs.size();
            for (int i = 0; i < oldRowCount; i++) {
                commands.set("#RecipesContentRows[" + (oldRowStart + i) + "].Visible", false);
            }

            int newRowStart = getRecipeRowOffset(newIndex);
            int newRowCount = 1 + RECIPE_WEAPONS.get(newIndex).inputs.size();
            for (int i = 0; i < newRowCount; i++) {
                commands.set("#RecipesContentRows[" + (newRowStart + i) + "].Visible", true);
            }
        }
        sendUpdate(commands, null, false);
    }

    /**
     * Restores the current weapon's rows to their mod defaults in the UI only.
     * No file writes happen here — disk is only updated when the user clicks Save.
     */
    private void handleReset() {
        // Only the selected weapon's rows are reset, and stored overrides stay until Save. On
        // Save, values back at their defaults are left out of the map passed to setSection.
        WeaponEntry weapon = WEAPONS.get(selectedIndex);
        int rowStart = getRowOffset(selectedIndex);

        UICommandBuilder commands = new UICommandBuilder();
        for (int i = 0; i < weapon.fields.size(); i++) {
            DamageField field = weapon.fields.get(i);
            if (field.isBoolean) {
                // Row i of this weapon is field i because buildContentRows appends fields in list
                // order from rowStart.
                commands.set("#ContentRows[" + (rowStart + i) + "] #RowCheckBox.Value",
                        field.defaultValue.getAsBoolean());
            } else {
                commands.set("#ContentRows[" + (rowStart + i) + "] #RowField.Value",
                        field.defaultValue.getAsDouble());
            }
        }
        sendUpdate(commands, null, false);
    }

    private void handleRecipesReset() {
        UICommandBuilder commands = new UICommandBuilder();
        if (!RECIPE_WEAPONS.isEmpty()) {
            // Recording the item id makes a later rebuild show defaults instead of the stored
            // override (see buildRecipeRows).
            RecipeWeaponEntry weapon = RECIPE_WEAPONS.get(selectedRecipeIndex);
            resetRecipeWeapons.add(weapon.itemId);
            RecipeConfig.RecipeEntry defaults = RECIPE_DEFAULTS.get(weapon.itemId);
            int rowStart = getRecipeRowOffset(selectedRecipeIndex);

            // The craftable row sits at rowStart; ingredient j is at rowStart + 1 + j.
            commands.set("#RecipesContentRows[" + rowStart + "] #RowCheckBox.Value",
                    defaults != null && defaults.craftable);

            for (int j = 0; j < weapon.inputs.size(); j++) {
                commands.set("#RecipesContentRows[" + (rowStart + 1 + j) + "] #RowField.Value",
                        getIngredientQuantity(defaults, j));
            }
        }
        sendUpdate(commands, null, false);
    }

    /** Returns the cumulative row index where a weapon's rows start. */
    private static int getRowOffset(int weaponIndex) {
        // Sums the field counts of all earlier weapons. Example: field counts 4, 2, 3 give an
        // offset of 6 for weapon 2.
        int offset = 0;
        for (int i = 0; i < weaponIndex; i++) {
            offset += WEAPONS.get(i).fields.size();
        }
        return offset;
    }

    private static int getRecipeRowOffset(int weaponIndex) {
        // Every earlier recipe weapon adds 1 + its ingredient count. Example: ingredient counts 2
        // and 3 give an offset of 3 + 4 = 7 for weapon 2.
        int offset = 0;
        for (int i = 0; i < weaponIndex; i++) {
            offset += 1 + RECIPE_WEAPONS.get(i).inputs.size();
        }
        return offset;
    }

    // ── Search ──

    private void handleSearch(String query) {
        // Only sidebar buttons are shown or hidden; the selection and the visible content rows
        // stay as they are, even if the selected weapon's button is filtered out.
        searchQuery = query;

        UICommandBuilder commands = new UICommandBuilder();
        String lowerQuery = query.toLowerCase();
        for (int i = 0; i < WEAPONS.size(); i++) {
            // An empty query shows every button again.
            boolean visible = lowerQuery.isEmpty()
                    || WEAPONS.get(i).label.toLowerCase().contains(lowerQuery);
            commands.set("#Sidebar[" + i + "].Visible", visible);
        }
        sendUpdate(commands, null, false);
    }

    private void handleRecipesSearch(String query) {
        // Stored so that buildRecipesContent writes it back into the search bar on a rebuild.
        recipesSearchQuery = query;

        UICommandBuilder commands = new UICommandBuilder();
        String lowerQuery = query.toLowerCase();
        for (int i = 0; i < RECIPE_WEAPONS.size(); i++) {
            boolean visible = lowerQuery.isEmpty()
                    || RECIPE_WEAPONS.get(i).label.toLowerCase().contains(lowerQuery);
            commands.set("#RecipesSidebar[" + i + "].Visible", visible);
        }
        sendUpdate(commands, null, false);
    }

    // ── Save ──

    /**
     * Persists only modified values to the override config, then
     * re-applies the tuning registry from the updated configs.
     */
    private void applyAndSave(PageEventData data) {
        // Walks fields in the same order as bindSaveButton, so numericIdx and booleanIdx line up
        // with the @Field and @Flag keys decoded into data.
        int numericIdx = 0;
        int booleanIdx = 0;
        for (WeaponEntry weapon : WEAPONS) {
            Map<String, Map<String, JsonPrimitive>> attacks = new LinkedHashMap<>();
            for (DamageField field : weapon.fields) {
                // Groups fields by attack section, keeping their order. An attack whose values all
                // match defaults still gets an empty map.
                Map<String, JsonPrimitive> values = attacks.computeIfAbsent(field.attack, key -> new LinkedHashMap<>());
                if (field.isBoolean) {
                    if (data.flags[booleanIdx] != field.defaultValue.getAsBoolean()) {
                        values.put(field.valueKey, new JsonPrimitive(data.flags[booleanIdx]));
                    }
                    booleanIdx++;
                } else {
                    // Numeric values within 0.05 of the default are left out. Example: default
                    // 10.0 with input 10.04 is dropped, while input 10.1 is stored.
                    if (Math.abs(data.inputs[numericIdx] - field.defaultValue.getAsDouble()) >= DEFAULT_MATCH_TOLERANCE) {
                        // Stored as a float, so the saved value may round slightly differently
                        // from the double sent by the client.
                        values.put(field.valueKey, new JsonPrimitive((float) data.inputs[numericIdx]));
                    }
                    numericIdx++;
                }
            }
            for (Map.Entry<String, Map<String, JsonPrimitive>> attack : attacks.entrySet()) {
                // setSection is called for every attack of every weapon, including ones with empty
                // maps.
                WeaponDamageConfig.setSection(weapon.name, attack.getKey(), attack.getValue());
            }
        }
        WeaponDamageConfig.saveToDisk();
        // The tuning registry is reapplied only after the write to disk.
        TuningRegistry.applyAll();
        LOGGER.atInfo().log("Weapon damage settings saved and applied");
    }

    private void applyAndSaveRecipes(PageEventData data) {
        int inputIdx = 0;
        for (int w = 0; w < RECIPE_WEAPONS.size(); w++) {
            RecipeWeaponEntry weapon = RECIPE_WEAPONS.get(w);
            // Never null here, because RECIPE_WEAPONS was built from the keys of RECIPE_DEFAULTS.
            RecipeConfig.RecipeEntry defaults = RECIPE_DEFAULTS.get(weapon.itemId);
            // Starts from any existing override object, so its other keys are kept; only
            // "craftable" and "input" are changed.
            JsonObject override = RecipeConfig.getOverride(weapon.itemId);
            if (override == null) {
                override = new JsonObject();
            }

            // A checked box removes the "craftable" key; an unchecked box writes false.
            if (data.recipeCraftables[w]) {
                override.remove(RecipeConfig.CRAFTABLE_KEY);
            } else {
                override.addProperty(RecipeConfig.CRAFTABLE_KEY, false);
            }

            JsonArray input = new JsonArray();
            boolean inputChanged = false;
            for (int j = 0; j < weapon.inputs.size(); j++) {
                // Rounds to the nearest whole number and clamps at zero: 2.6 becomes 3 and -1
                // becomes 0.
                int qty = (int) Math.max(0L, Math.round(data.recipeInputs[inputIdx]));
                inputIdx++;
                // Index j is valid because weapon.inputs was built from this same defaults input
                // array.
                if (qty != defaults.input[j].quantity) {
                    inputChanged = true;
                }
                JsonObject item = new JsonObject();
                item.addProperty("itemId", weapon.inputs.get(j).itemId);
                item.addProperty("quantity", qty);
                input.add(item);
            }
            // If any quantity differs, the whole ingredient list is written; if all match the
            // defaults, the "input" key is removed.
            if (inputChanged) {
                override.add(RecipeConfig.INPUT_KEY, input);
            } else {
                override.remove(RecipeConfig.INPUT_KEY);
            }
            // Every recipe weapon gets an override written back, even one with no remaining keys.
            RecipeConfig.setOverride(weapon.itemId, override);
        }
        RecipeConfig.saveToDisk();
        // Recipe overrides are reapplied after the file is saved.
        RecipeRegistry.applyOverrides();
        LOGGER.atInfo().log("Recipe settings saved");
    }

    // ── Helpers ──

    private static JsonPrimitive currentValue(WeaponEntry weapon, DamageField field) {
        // An override is used only when TuningRegistry.sameType says it matches the default's
        // type; any other stored value falls back to the default.
        JsonPrimitive override = WeaponDamageConfig.getSection(weapon.name, field.attack)
                .get(field.valueKey);
        if (override != null && TuningRegistry.sameType(override, field.defaultValue)) {
            return override;
        }
        return field.defaultValue;
    }

    /** Returns the ingredient quantity at the given index, or 0 when the entry has none. */
    private static double getIngredientQuantity(RecipeConfig.RecipeEntry entry, int index) {
        // Guards against a null entry, a null input array and an index past its end, returning 0.
        if (entry != null && entry.input != null && index < entry.input.length) {
            return entry.input[index].quantity;
        }
        return 0.0;
    }

    // ── Inner classes ──

    static final class WeaponEntry {
        /**
         * The weapon key from the tuning sections; it is sent in sidebar events and passed to the
         * damage config.
         */
        final String name;
        final String label;
        /**
         * Field order fixes this weapon's row order and the order of its numbered save keys.
         */
        final List<DamageField> fields;
        WeaponEntry(String name, String label, List<DamageField> fields) {
            this.name = name;
            this.label = label;
            this.fields = fields;
        }
    }

    static final class DamageField {
        /**
         * Name of the tuning section the value belongs to, used as the section key in the damage
         * config.
         */
        final String attack;
        /**
         * Key of the value inside that section.
         */
        final String valueKey;

        final String label;
        final JsonPrimitive defaultValue;
        final boolean isBoolean;

        DamageField(String attack, String valueKey, String label, JsonPrimitive defaultValue) {
            this.attack = attack;
            this.valueKey = valueKey;
            this.label = label;
            this.defaultValue = defaultValue;
            // The default's JSON type decides checkbox or number row, and which save counter the
            // field advances.
            this.isBoolean = defaultValue.isBoolean();
        }
    }

    /**
     * One recipe weapon; its inputs follow the order of the default input array.
     */
    static final class RecipeWeaponEntry {
        final String itemId;
        final String label;
        final List<RecipeInputField> inputs;

        RecipeWeaponEntry(String itemId, String label, List<RecipeInputField> inputs) {
            this.itemId = itemId;
            this.label = label;
            this.inputs = inputs;
        }
    }

    /**
     * One ingredient; itemId is written into each item of the override "input" array.
     */
    static final class RecipeInputField {
        final String itemId;
        final String label;

        RecipeInputField(String itemId, String label) {
            this.itemId = itemId;
            this.label = label;
        }
    }

    /**
     * Strips a trailing " Percentage" or " Percent" from the label and
     * appends " (%)".
     */
    private static String toPercentLabel(String label) {
        // Example: "Crit Percent" becomes "Crit (%)", and "Bonus" becomes "Bonus (%)".
        if (label.endsWith(" Percentage")) {
            label = label.substring(0, label.length() - " Percentage".length());
        } else if (label.endsWith(" Percent")) {
            label = label.substring(0, label.length() - " Percent".length());
        }
        return label + " (%)";
    }

    private static List<WeaponEntry> loadWeaponEntries() {
        // Groups snapshot sections by weapon, keeping first-seen order before the final sort.
        Map<String, List<TuningRegistry.Section>> weapons = new LinkedHashMap<>();
        for (TuningRegistry.Section section : TuningRegistry.snapshot()) {
            weapons.computeIfAbsent(section.weapon(), key -> new ArrayList<>()).add(section);
        }
        List<WeaponEntry> entries = new ArrayList<>();
        for (Map.Entry<String, List<TuningRegistry.Section>> weapon : weapons.entrySet()) {
            String name = weapon.getKey();
            String label = name.replace("_", " ");
            List<DamageField> fields = new ArrayList<>();
            List<TuningRegistry.Section> attacks = weapon.getValue();
            // Sorts sections by kind, then name, so rows come out in a fixed order.
            attacks.sort(Comparator.comparing(TuningRegistry.Section::kind)
                    .thenComparing(TuningRegistry.Section::name));
            for (TuningRegistry.Section attack : attacks) {
                for (Map.Entry<String, JsonPrimitive> entry : attack.defaults().entrySet()) {
                    // The row label comes from the section name, not the value key, so keys in one
                    // section share a label unless the key is "Percent". Example: keys Damage and
                    // Percent in "Fire_Blast" become "Fire Blast" and "Fire Blast (%)".
                    String attackLabel = attack.name().replace("_", " ");
                    if ("Percent".equals(entry.getKey())) {
                        attackLabel = toPercentLabel(attackLabel);
                    }
                    fields.add(new DamageField(attack.name(), entry.getKey(), attackLabel, entry.getValue()));
                }
            }
            entries.add(new WeaponEntry(name, label, fields));
        }
        // Weapons are ordered by lowercased label. This fixes sidebar order, row offsets and the
        // numbering of save keys.
        entries.sort(Comparator.comparing(w -> w.label.toLowerCase()));
        return entries;
    }

    private static List<RecipeWeaponEntry> buildRecipeWeaponEntries(
            Map<String, RecipeConfig.RecipeEntry> defaults) {
        // Longest weapon names are tried first, so "Freeze_Ray" wins over "Ray" for an item id
        // that contains both.
        List<WeaponEntry> byLengthDesc = new ArrayList<>(WEAPONS);
        byLengthDesc.sort((a, b) -> Integer.compare(b.name.length(), a.name.length()));

        List<RecipeWeaponEntry> entries = new ArrayList<>();
        for (Map.Entry<String, RecipeConfig.RecipeEntry> e : defaults.entrySet()) {
            String itemId = e.getKey();
            String label = null;
            for (WeaponEntry w : byLengthDesc) {
                if (itemId.contains(w.name)) {
                    label = w.label;
                    break;
                }
            }
            if (label == null) {
                // Item ids matching no weapon name get a label built from the id itself.
                label = humanizeItemId(itemId);
            }

            List<RecipeInputField> inputs = new ArrayList<>();
            RecipeConfig.InputItem[] inArr = e.getValue().input;
            if (inArr != null) {
                for (RecipeConfig.InputItem item : inArr) {
                    // A null input array gives a weapon with no ingredient rows, only its
                    // craftable row.
                    inputs.add(new RecipeInputField(item.itemId, humanizeIngredientId(item.itemId)));
                }
            }
            entries.add(new RecipeWeaponEntry(itemId, label, inputs));
        }

        // Sorted by lowercased label, which fixes recipe sidebar order, row offsets and
        // @RecipeCraftable numbering.
        entries.sort(Comparator.comparing(w -> w.label.toLowerCase()));
        return entries;
    }

    private static String humanizeItemId(String itemId) {
        // Removes at most one prefix, checked in order, then turns underscores into spaces.
        // Example: "Fendarix_Weapon_Ice_Staff" becomes "Ice Staff".
        String s = itemId;
        if (s.startsWith("FendaRix_")) {
            s = s.substring("FendaRix_".length());
        } else if (s.startsWith("Fendarix_Weapon_")) {
            s = s.substring("Fendarix_Weapon_".length());
        } else if (s.startsWith("Fendarix_")) {
            s = s.substring("Fendarix_".length());
        }
        return s.replace('_', ' ');
    }

    private static String humanizeIngredientId(String itemId) {
        // Example: "Ingredient_Bar_Iron" becomes "Bar Iron"; ids without the prefix only have
        // underscores replaced.
        String s = itemId;
        if (s.startsWith("Ingredient_")) {
            s = s.substring("Ingredient_".length());
        }
        return s.replace('_', ' ');
    }

    /** Event data codec holding the search query, button click, and form fields. */
    public static class PageEventData {
        /**
         * String keys stay null unless present, which handleDataEvent uses to tell the event kinds
         * apart.
         */
        public String tab;
        public String section;
        public String recipeSection;
        public String searchQuery;
        public String recipesSearchQuery;
        public String reset;
        public String recipesReset;
        /**
         * Defaults to false when the key is absent; it is only read on Save, whose payload always
         * includes it.
         */
        public boolean enableAbilityIcons;
        /**
         * Arrays are sized from the static totals so every numbered key has a slot.
         */
        public double[] inputs = new double[TOTAL_NUMERIC_FIELDS];
        public boolean[] flags = new boolean[TOTAL_BOOLEAN_FIELDS];
        public double[] recipeInputs = new double[TOTAL_RECIPE_INPUT_FIELDS];
        public boolean[] recipeCraftables = new boolean[RECIPE_WEAPONS.size()];

        public static final BuilderCodec<PageEventData> CODEC;

        static {
            // Registers the fixed keys first, then one key per numbered field. Loop bounds must
            // match the counts used by bindSaveButton.
            BuilderCodec.Builder<PageEventData> builder = BuilderCodec.builder(PageEventData.class, PageEventData::new);
            builder.append(new KeyedCodec<>("Tab", Codec.STRING),
                    (data, v) -> data.tab = v, data -> data.tab).add();
            builder.append(new KeyedCodec<>("Section", Codec.STRING),
                    (data, v) -> data.section = v, data -> data.section).add();
            builder.append(new KeyedCodec<>("RecipeSection", Codec.STRING),
                    (data, v) -> data.recipeSection = v, data -> data.recipeSection).add();
            builder.append(new KeyedCodec<>("@SearchQuery", Codec.STRING),
                    (data, v) -> data.searchQuery = v, data -> data.searchQuery).add();
            builder.append(new KeyedCodec<>("@RecipesSearchQuery", Codec.STRING),
                    (data, v) -> data.recipesSearchQuery = v, data -> data.recipesSearchQuery).add();
            builder.append(new KeyedCodec<>("Reset", Codec.STRING),
                    (data, v) -> data.reset = v, data -> data.reset).add();
            builder.append(new KeyedCodec<>("RecipesReset", Codec.STRING),
                    (data, v) -> data.recipesReset = v, data -> data.recipesReset).add();
            builder.append(new KeyedCodec<>("@EnableAbilityIcons", Codec.BOOLEAN),
                    (data, v) -> data.enableAbilityIcons = v, data -> data.enableAbilityIcons).add();
            for (int i = 0; i < TOTAL_NUMERIC_FIELDS; i++) {
                // The loop variable is copied into an effectively final local so each lambda
                // captures its own index.
                int idx = i;
                builder.append(new KeyedCodec<>("@Field" + i, Codec.DOUBLE),
                        (data, v) -> data.inputs[idx] = v,
                        data -> data.inputs[idx]).add();
            }
            for (int i = 0; i < TOTAL_BOOLEAN_FIELDS; i++) {
                int idx = i;
                builder.append(new KeyedCodec<>("@Flag" + i, Codec.BOOLEAN),
                        (data, v) -> data.flags[idx] = v,
                        data -> data.flags[idx]).add();
            }
            for (int i = 0; i < RECIPE_WEAPONS.size(); i++) {
                int idx = i;
                builder.append(new KeyedCodec<>("@RecipeCraftable" + i, Codec.BOOLEAN),
                        (data, v) -> data.recipeCraftables[idx] = v,
                        data -> data.recipeCraftables[idx]).add();
            }
            for (int i = 0; i < TOTAL_RECIPE_INPUT_FIELDS; i++) {
                int idx = i;
                builder.append(new KeyedCodec<>("@RecipeInput" + i, Codec.DOUBLE),
                        (data, v) -> data.recipeInputs[idx] = v,
                        data -> data.recipeInputs[idx]).add();
            }
            // Built once when PageEventData is first initialized, so the key set is fixed for the
            // process.
            CODEC = builder.build();
        }
    }
}
