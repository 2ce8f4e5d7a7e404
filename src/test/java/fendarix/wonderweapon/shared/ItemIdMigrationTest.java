/*
 * J4: renamed item ids are migrated in player inventories, dropped items and block containers as
 * they are added, and in the config files when the plugin starts.
 */
package fendarix.wonderweapon.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;
import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.StandInServer;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.modules.block.components.ItemContainerBlock;
import com.hypixel.hytale.server.core.modules.entity.item.ItemComponent;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import fendarix.wonderweapon.TestServer;

/**
 * Writes a damage config under an old weapon key before the plugin starts, then checks two kinds
 * of migration. At start-up the old key in weapon_damages.json is renamed and its nested values
 * are kept. When an entity or block holding a stack with the old item id is added to a store, the
 * stack is read back with the new id and with every other field unchanged. Three add paths are
 * covered: a player hotbar and a dropped item in the entity store, and a block container in the
 * chunk store.
 */
class ItemIdMigrationTest {
    private static final String OLD_ID = "FendaRix_Soulblight_Longsword_V1";
    private static final String NEW_ID = "FendaRix_Soulblight_Ashen_Longsword";

    private static StandInServer server;

    @BeforeAll
    static void boot() throws Exception {
        TestServer.cleanConfig();
        // The file must exist before boot, because the rename of keys in config files happens when
        // the plugin starts.
        TestServer.writeConfig("weapon_damages.json", "{\"Soulblight_V1\": {\"Primary\": {\"BaseDamage\": 12}}}");
        server = TestServer.boot();
    }

    private static ItemStack oldStack() {
        // Quantity, durability, max durability and a metadata entry are all set to distinct
        // values, so assertMigrated can see whether any of them was lost or reset along with the
        // id change.
        return new ItemStack(OLD_ID, 1, 80, 120, new BsonDocument("Owner", new BsonString("Steve")));
    }

    /**
     * Only the id may differ from oldStack; every other field must come through as it went in.
     */
    private static void assertMigrated(ItemStack stack) {
        assertEquals(NEW_ID, stack.getItemId());
        assertEquals(1, stack.getQuantity());
        assertEquals(80, stack.getDurability());
        assertEquals(120, stack.getMaxDurability());
        assertEquals("Steve", stack.getMetadata().getString("Owner").getValue());
    }

    @Test
    void weaponKeyIsRenamedInTheDamageFileOnStart() throws Exception {
        // Both sides are parsed before comparison, so whitespace and key order in the written file
        // do not matter; Soulblight_V1 must become Soulblight_Ashen with its Primary block
        // unchanged.
        assertEquals(JsonParser.parseString("{\"Soulblight_Ashen\": {\"Primary\": {\"BaseDamage\": 12}}}"),
                JsonParser.parseString(TestServer.readConfig("weapon_damages.json")));
    }

    @Test
    void inventoriesDroppedItemsAndBlockContainersAreMigratedWhenAdded() {
        // The hotbar is filled before the entity exists, so only migration on add can change the
        // stack that is read back from the store.
        InventoryComponent.Hotbar hotbar = new InventoryComponent.Hotbar();
        hotbar.getInventory().setItemStackForSlot((short) 2, oldStack());
        Holder<EntityStore> player = new Holder<>();
        player.putComponent(InventoryComponent.Hotbar.getComponentType(), hotbar);
        Ref<EntityStore> playerRef = server.getStore().addEntity(player, AddReason.LOAD);
        assertMigrated(server.getStore().getComponent(playerRef, InventoryComponent.Hotbar.getComponentType())
                .getInventory().getItemStack((short) 2));

        Holder<EntityStore> dropped = new Holder<>();
        dropped.putComponent(ItemComponent.getComponentType(), new ItemComponent(oldStack()));
        // The dropped item is added with AddReason.SPAWN while the player uses LOAD, so both
        // reasons are covered.
        Ref<EntityStore> droppedRef = server.getStore().addEntity(dropped, AddReason.SPAWN);
        assertMigrated(server.getStore().getComponent(droppedRef, ItemComponent.getComponentType()).getItemStack());

        ItemContainer chest = new ItemContainer((short) 4);
        chest.setItemStackForSlot((short) 0, oldStack());
        Holder<ChunkStore> block = new Holder<>();
        block.putComponent(ItemContainerBlock.getComponentType(), new ItemContainerBlock(chest));
        // The block container goes into the world's chunk store, not the entity store, and its
        // stack sits in slot 0 of a four-slot container.
        Ref<ChunkStore> blockRef = server.getWorld().getChunkStore().getStore().addEntity(block, AddReason.LOAD);
        assertMigrated(server.getWorld().getChunkStore().getStore()
                .getComponent(blockRef, ItemContainerBlock.getComponentType()).getItemContainer().getItemStack((short) 0));
    }
}
