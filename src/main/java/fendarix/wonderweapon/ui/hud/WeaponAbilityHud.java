/*
 * Custom HUD that renders two ability tiles from TileState records. Until the HUD is built, sync
 * only stores the latest states, so build draws current values. After build, sync compares each
 * incoming state with the stored one and sends only the changed tiles in a single update. Removal
 * clears the built flag, which puts sync back into record-only mode.
 */
package fendarix.wonderweapon.ui.hud;

import com.hypixel.hytale.server.core.entity.entities.player.hud.CustomUIHud;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The weapon-ability HUD: the equipped weapon's passive and Ability4 tiles.
 *
 * <p>The two tiles are built once and later changes are sent as property updates from
 * {@link #sync(TileState, TileState)}.</p>
 */
public class WeaponAbilityHud extends CustomUIHud {

    /**
     * Lookup key for this HUD in the player's HudManager. The ticking system uses it to find, sync
     * or remove the instance.
     */
    public static final String KEY = "FendaRix_WeaponAbilityHud";

    private static final String UI_PATH = "Hud/WonderWeaponsAbilityHud.ui";

    /**
     * Render state for one tile. {@code icon} may be null; {@code cooldownFraction} is the stepped value sent to
     * {@code Cooldown.Value}.
     */
    public record TileState(
            boolean visible,
            @Nullable String icon,
            boolean ready,
            @Nullable String cooldownText,
            float cooldownFraction
    ) {

        /**
         * Used for any tile with nothing to show; applyTile then writes only the Visible flag.
         */
        public static final TileState HIDDEN = new TileState(false, null, false, null, 0.0F);
    }

    /** Last state recorded for each tile. */
    private TileState passive;
    private TileState ability4;

    /** Whether the HUD has been built; updates are only sent after that. */
    private boolean shown;

    public WeaponAbilityHud(
            @Nonnull PlayerRef playerRef,
            @Nonnull TileState passive,
            @Nonnull TileState ability4
    ) {
        super(playerRef, KEY);
        this.passive = passive;
        this.ability4 = ability4;
    }

    @Override
    protected void build(@Nonnull UICommandBuilder commands) {
        // The layout must be appended before the tile properties are set against its element ids.
        commands.append(UI_PATH);
        applyTile(commands, "#Passive", passive);
        applyTile(commands, "#Ability4", ability4);
        shown = true;
    }

    /**
     * Applies changed tiles as property updates and records the new state. Before the initial build this only
     * records state, which the build then uses.
     */
    public void sync(@Nonnull TileState nextPassive, @Nonnull TileState nextAbility4) {
        if (!shown) {
            passive = nextPassive;
            ability4 = nextAbility4;
            return;
        }
        UICommandBuilder commands = new UICommandBuilder();
        boolean changed = false;
        // Record equality compares every component, including the float fraction. Unquantized
        // fractions would make almost every tick count as a change.
        if (!nextPassive.equals(passive)) {
            passive = nextPassive;
            applyTile(commands, "#Passive", nextPassive);
            changed = true;
        }
        if (!nextAbility4.equals(ability4)) {
            ability4 = nextAbility4;
            applyTile(commands, "#Ability4", nextAbility4);
            changed = true;
        }
        // No command is sent when neither tile changed.
        if (changed) {
            update(false, commands);
        }
    }

    @Override
    protected void onRemove() {
        // After removal, sync goes back to only recording state, which the next build picks up.
        shown = false;
    }

    /**
     * Writes one tile's entire state. Exactly one of the ready and not-ready background and frame layers is visible.
     */
    private static void applyTile(@Nonnull UICommandBuilder commands, @Nonnull String tile, @Nonnull TileState state) {
        commands.set(tile + ".Visible", state.visible());
        // A hidden tile keeps its other properties as last set. They are rewritten in full the
        // next time the tile becomes visible.
        if (!state.visible()) {
            return;
        }

        // A missing icon clears the asset path.
        if (state.icon() == null) {
            commands.setNull(tile + "Icon.AssetPath");
        } else {
            commands.set(tile + "Icon.AssetPath", state.icon());
        }

        // The timer is hidden when there is no cooldown text.
        boolean onCooldown = state.cooldownText() != null;
        commands.set(tile + "BackgroundReady.Visible", state.ready());
        commands.set(tile + "BackgroundNotReady.Visible", !state.ready());
        commands.set(tile + "FrameReady.Visible", state.ready());
        commands.set(tile + "FrameNotReady.Visible", !state.ready());
        // The fill value is always written, so a tile leaving cooldown is reset to its zero
        // fraction.
        commands.set(tile + "Cooldown.Value", state.cooldownFraction());
        commands.set(tile + "Timer.Visible", onCooldown);
        if (onCooldown) {
            // Text and shadow carry the same string. While the timer is hidden, both keep their
            // old text.
            commands.set(tile + "TimerText.Text", state.cooldownText());
            commands.set(tile + "TimerShadow.Text", state.cooldownText());
        }
    }
}
