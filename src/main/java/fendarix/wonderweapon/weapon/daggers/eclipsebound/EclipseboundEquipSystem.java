/*
 * Runs for each entity that has both an EclipseboundComponent and a Player component, and watches
 * what the player holds. When the held item changes to an Eclipsebound dagger (picked into the
 * active slot, or the active slot moved onto one), the dagger's day or night state is corrected at
 * once instead of waiting for EclipseboundTickSystem's once-a-second check. A stack in the same
 * slot that differs from the last one only in its item id is the same dagger after a state switch.
 */
package fendarix.wonderweapon.weapon.daggers.eclipsebound;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import javax.annotation.Nonnull;

public class EclipseboundEquipSystem extends EntityTickingSystem<EntityStore> {

    /** The active slot and the dagger in it, for players who held a dagger on their last tick. */
    private final Map<Ref<EntityStore>, Held> lastHeld = new WeakHashMap<>();

    @Override
    public void tick(
            float dt,
            int index,
            @Nonnull ArchetypeChunk<EntityStore> chunk,
            @Nonnull Store<EntityStore> store,
            @Nonnull CommandBuffer<EntityStore> commandBuffer
    ) {
        Ref<EntityStore> playerRef = chunk.getReferenceTo(index);
        ItemStack dagger = EclipseboundStateUtil.getHeldEclipsebound(store, playerRef);
        if (dagger == null) {
            lastHeld.remove(playerRef);
            return;
        }
        Held held = new Held(store.getComponent(playerRef, InventoryComponent.Hotbar.getComponentType()).getActiveSlot(), dagger);
        // Only a newly taken dagger is corrected here; a state switch of the dagger already in
        // hand does not count as a new equip.
        if (!held.isSameDagger(lastHeld.put(playerRef, held))) {
            EclipseboundStateUtil.correctHeldState(playerRef, store);
        }
    }

    private record Held(byte slot, ItemStack dagger) {
        /** Same slot, and the stack differs at most in its item id, as a state switch leaves it. */
        boolean isSameDagger(Held last) {
            return last != null && slot == last.slot
                    && dagger.getQuantity() == last.dagger.getQuantity()
                    && dagger.getDurability() == last.dagger.getDurability()
                    && Objects.equals(dagger.getMetadata(), last.dagger.getMetadata());
        }
    }

    @Nonnull
    @Override
    public Query<EntityStore> getQuery() {
        return Query.and(EclipseboundComponent.TYPE, Player.getComponentType());
    }
}
