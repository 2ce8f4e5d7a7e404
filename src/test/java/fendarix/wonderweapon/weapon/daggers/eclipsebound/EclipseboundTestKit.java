/*
 * Test helper for the Eclipsebound tests: boots with the eclipsebound test pack and sets up what a
 * test needs in the world (held dagger, time of day, ground, plain living entities).
 */
package fendarix.wonderweapon.weapon.daggers.eclipsebound;

import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.server.HostModules;
import com.hypixel.hytale.server.StandInServer;
import com.hypixel.hytale.server.core.entity.InteractionManager;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.time.WorldTimeResource;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;

import org.joml.Vector3d;

import fendarix.wonderweapon.TestServer;

public final class EclipseboundTestKit {
    public static final String DAGGER = EclipseboundStateUtil.ITEM_ID;

    private EclipseboundTestKit() {
    }

    public static StandInServer boot(boolean zephyr) throws Exception {
        TestServer.cleanConfig();
        return StandInServer.boot(List.of(TestServer.pack("eclipsebound")), List.of(), zephyr, false);
    }

    /** Puts the dagger in the given state into the hotbar slot. */
    public static void give(StandInServer server, Ref<EntityStore> player, int slot, String state) {
        InventoryComponent.Hotbar hotbar = server.getStore().getComponent(player, InventoryComponent.Hotbar.getComponentType());
        hotbar.getInventory().setItemStackForSlot((short) slot, new ItemStack(DAGGER + "_" + state, 1));
    }

    /** The state of the item in the player's hand. */
    public static String heldState(StandInServer server, Ref<EntityStore> player) {
        ItemStack held = InventoryComponent.getItemInHand(server.getStore(), player);
        return held.getItem().getStateForItem(held.getItemId());
    }

    public static void setHour(StandInServer server, int hour) {
        server.getStore().getResource(WorldTimeResource.getResourceType()).setTimeOfDaySeconds(hour * 3600);
    }

    /** A living entity (not a player) standing at the position. */
    public static Ref<EntityStore> spawnDummy(StandInServer server, double x, double y, double z) {
        Holder<EntityStore> holder = new Holder<>();
        holder.putComponent(TransformComponent.getComponentType(), new TransformComponent(new Vector3d(x, y, z), new Rotation3f()));
        HostModules.addLivingComponents(holder);
        return server.getStore().addEntity(holder, AddReason.SPAWN);
    }

    public static EclipseboundComponent eclipsebound(StandInServer server, Ref<EntityStore> player) {
        return server.getStore().getComponent(player, EclipseboundComponent.TYPE);
    }
}
