/*
 * Registers the admin command wanswonderweapons, alias www, with two subcommands. reload rereads
 * the weapon damage config and pushes it to every registered tunable. settings opens the damage
 * admin page for the calling player. The command and each subcommand require their own permission
 * node and set the hytale:Admin permission group.
 */
package fendarix.wonderweapon.command;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.command.system.basecommands.CommandBase;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import fendarix.wonderweapon.FendaRixLogger;
import fendarix.wonderweapon.config.WeaponDamageConfig;
import fendarix.wonderweapon.tuning.TuningRegistry;
import fendarix.wonderweapon.ui.WeaponDamageAdminPage;

public class WansWonderWeaponsCommand extends CommandBase {
	private static final HytaleLogger LOGGER = FendaRixLogger.get();

	public WansWonderWeaponsCommand() {
		super("wanswonderweapons", "Wan's Wonder Weapons config");
		requirePermission("fendarix.wans-wonder-weapon.command.wanswonderweapons");
		setPermissionGroups("hytale:Admin");
		addSubCommand(new ReloadSubCommand());
		addSubCommand(new SettingsSubCommand());
		addAliases("www");
	}

	/**
	 * The bare command does nothing; all its work is done by the subcommands.
	 */
	@Override
	protected void executeSync(@Nonnull CommandContext ctx) {
	}

	private static class ReloadSubCommand extends CommandBase {
		ReloadSubCommand() {
			super("reload", "reload weapon damage values from config");
			requirePermission("fendarix.wans-wonder-weapon.command.wanswonderweapons.reload");
			setPermissionGroups("hytale:Admin");
		}

		@Override
		protected void executeSync(@Nonnull CommandContext context) {
			// Order matters: the config is reread before applyAll, so every tunable receives the
			// newly loaded values rather than the old ones.
			WeaponDamageConfig.reload();
			TuningRegistry.applyAll();
		}
	}

	private static class SettingsSubCommand extends AbstractPlayerCommand {
		SettingsSubCommand() {
			super("settings", "open weapon damage admin settings");
			requirePermission("fendarix.wans-wonder-weapon.command.wanswonderweapons.settings");
			setPermissionGroups("hytale:Admin");
		}

		@Override
		protected void execute(@Nonnull CommandContext context, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
			// If the ref has no Player component, the command ends silently without opening
			// anything.
			Player player = store.getComponent(ref, Player.getComponentType());

			if (player != null) {
				// A new page is built on every invocation, bound to the invoking player's
				// PlayerRef.
				player.getPageManager().openCustomPage(ref, store, new WeaponDamageAdminPage(playerRef));
			}
		}
	}
}
