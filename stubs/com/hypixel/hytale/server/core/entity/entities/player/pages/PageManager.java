/* Stand-in for the host's PageManager: the custom page a player has open, and the way its client's events reach it. */
package com.hypixel.hytale.server.core.entity.entities.player.pages;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class PageManager {
    @Nullable
    private InteractiveCustomUIPage<?> openPage;

    /** Builds {@code page} and shows it, in place of any page already open. */
    public void openCustomPage(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store,
                               @Nonnull InteractiveCustomUIPage<?> page) {
        if (openPage != null) {
            openPage.manager = null;
            openPage = null;
        }
        page.open(this, ref, store);
        openPage = page;
    }

    /**
     * Host side: a UI event from the player's client, as the JSON object of its event data, for the
     * open page. Returns false when no page is open.
     */
    public boolean handleClientEvent(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store, @Nonnull String json) {
        InteractiveCustomUIPage<?> page = openPage;
        if (page == null) {
            return false;
        }
        page.receive(ref, store, json);
        return true;
    }

    void closed(InteractiveCustomUIPage<?> page) {
        if (openPage == page) {
            openPage = null;
        }
        PlayerRef playerRef = page.getPlayerRef();
        playerRef.sendUIPacket(new PlayerRef.UIPacket("ClosePage", page.getClass().getSimpleName(), List.of(), List.of()));
    }
}
