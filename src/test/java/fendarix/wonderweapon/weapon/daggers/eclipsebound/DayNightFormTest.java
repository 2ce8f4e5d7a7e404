/*
 * J18 and J19: the form switch picks the powered state of its form for the time of day, and the
 * tick and equip systems keep the held dagger's state in step with the time of day; the equip
 * system at once for a dagger newly taken in hand, not for a state switch of the one in hand.
 */
package fendarix.wonderweapon.weapon.daggers.eclipsebound;

import static fendarix.wonderweapon.weapon.daggers.eclipsebound.EclipseboundTestKit.heldState;
import static fendarix.wonderweapon.TestServer.run;
import static fendarix.wonderweapon.weapon.daggers.eclipsebound.EclipseboundTestKit.setHour;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.StandInServer;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3d;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import fendarix.wonderweapon.shared.StateChangeUtil;

class DayNightFormTest {
    private static StandInServer server;

    @BeforeAll
    static void boot() throws Exception {
        server = EclipseboundTestKit.boot(false);
    }

    @AfterEach
    void noon() {
        setHour(server, 12);
    }

    @Test
    void formSwitchGivesThePoweredStateOfTheFormForTheTimeOfDay() {
        Ref<EntityStore> player = server.connectPlayer("Former", false, new Vector3d(0, 65, 0));
        EclipseboundTestKit.give(server, player, 0, "Night_Default");
        run(server, player, "Test_FormDay", null);
        assertEquals("Day_Power", heldState(server, player));

        setHour(server, 0);
        run(server, player, "Test_FormNight", null);
        assertEquals("Night_Power", heldState(server, player));
    }

    @Test
    void daggerInTheWrongStateIsCorrectedWhenTakenInHandAndWithinASecondWhileHeld() throws Exception {
        Ref<EntityStore> player = server.connectPlayer("Holder", false, new Vector3d(100, 65, 0));
        InventoryComponent.Hotbar hotbar = server.getStore().getComponent(player, InventoryComponent.Hotbar.getComponentType());
        hotbar.getInventory().setItemStackForSlot((short) 0, new ItemStack("Test_Stick", 1));
        EclipseboundTestKit.give(server, player, 1, "Night_Default");
        setHour(server, 0);
        server.tick();

        hotbar.setActiveSlot((byte) 1);
        server.tick();
        assertEquals("Night_Power", heldState(server, player));

        setHour(server, 12);
        Thread.sleep(1100);
        server.tick();
        assertEquals("Night_Default", heldState(server, player));
    }

    @Test
    void anotherDaggerTakenInHandIsCorrectedOnThatTickButAStateSwitchInHandIsNot() {
        Ref<EntityStore> player = server.connectPlayer("Switcher", false, new Vector3d(200, 65, 0));
        InventoryComponent.Hotbar hotbar = server.getStore().getComponent(player, InventoryComponent.Hotbar.getComponentType());
        EclipseboundTestKit.give(server, player, 0, "Day_Power");
        EclipseboundTestKit.give(server, player, 1, "Night_Power");
        setHour(server, 9);
        // Holds off the tick system's once-a-second check: only the equip system corrects here.
        EclipseboundTestKit.eclipsebound(server, player).lastDayNightCheckMs = Long.MAX_VALUE;
        server.tick();

        hotbar.setActiveSlot((byte) 1);
        server.tick();
        assertEquals("Night_Default", heldState(server, player));

        StateChangeUtil.switchHeldState(player, server.getStore(), InventoryComponent.getItemInHand(server.getStore(), player), "Night_Power");
        server.tick();
        assertEquals("Night_Power", heldState(server, player));

        // Another (worn) dagger put in the active slot.
        hotbar.getInventory().setItemStackForSlot((short) 1, new ItemStack(EclipseboundTestKit.DAGGER + "_Night_Power", 1, 40, 100, null));
        server.tick();
        assertEquals("Night_Default", heldState(server, player));
    }
}
