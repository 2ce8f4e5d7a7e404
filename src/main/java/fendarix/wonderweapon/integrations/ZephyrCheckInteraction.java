/*
 * Gates an interaction chain on the optional Zephyr plugin. It runs once and ends as Finished when
 * ZephyrIntegration reports Zephyr's API available, so the chain goes on to the Zephyr-only steps
 * after it, and as Failed otherwise, which stops the chain. It has no keys of its own.
 */
package fendarix.wonderweapon.integrations;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.protocol.InteractionState;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.protocol.WaitForDataFrom;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.SimpleInstantInteraction;

import javax.annotation.Nonnull;

/**
 * Lets the chain go on only when Zephyr is available through {@link ZephyrIntegration}.
 */
public class ZephyrCheckInteraction extends SimpleInstantInteraction {
	public static final BuilderCodec<ZephyrCheckInteraction> CODEC = BuilderCodec.builder(
					ZephyrCheckInteraction.class,
					ZephyrCheckInteraction::new,
					SimpleInstantInteraction.CODEC)
			.documentation("Lets the chain go on only when the Zephyr plugin is available, otherwise Failed.")
			.build();

	@Nonnull
	@Override
	public WaitForDataFrom getWaitForDataFrom() {
		return WaitForDataFrom.Server;
	}

	@Override
	protected void firstRun(@Nonnull InteractionType type, @Nonnull InteractionContext context, @Nonnull CooldownHandler cooldownHandler) {
		context.getState().state = ZephyrIntegration.get().isAvailable() ? InteractionState.Finished : InteractionState.Failed;
	}
}
