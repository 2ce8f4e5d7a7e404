/*
 * Maps entity effect ids and sound event ids to the integer indexes that their asset maps assign,
 * and keeps each successful result in a concurrent map for that asset kind, so repeated lookups
 * skip the asset map. Both public resolvers call one private routine and pass it the cache and a
 * lookup function. A lookup result of Integer.MIN_VALUE is treated as not found. It goes back to
 * the caller and is never stored, so a later call can succeed once the asset exists. One set of
 * ids shared by both kinds limits the warning to one per id.
 */
package fendarix.wonderweapon.shared;

import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.asset.type.entityeffect.config.EntityEffect;
import com.hypixel.hytale.server.core.asset.type.soundevent.config.SoundEvent;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.ToIntFunction;

import javax.annotation.Nonnull;

import fendarix.wonderweapon.FendaRixLogger;

/**
 * Caches asset indexes by asset id. Lookups that miss are not cached, so they
 * are retried on every call, and are warned about once per id.
 */
public final class AssetIndexUtil {

    private static final HytaleLogger LOGGER = FendaRixLogger.get();

    /**
     * Effects and sounds have separate caches because the same id string can name both an effect
     * and a sound, each with its own index.
     */
    private static final Map<String, Integer> effectIndexes = new ConcurrentHashMap<>();
    private static final Map<String, Integer> soundIndexes = new ConcurrentHashMap<>();
    /**
     * This set is shared by effects and sounds, so an id that fails as both warns only once
     * overall. Entries are never removed.
     */
    private static final Set<String> warnedIds = ConcurrentHashMap.newKeySet();

    private AssetIndexUtil() {}

    /**
     * Resolves an entity effect asset id to its index, caching successful
     * lookups. Returns Integer.MIN_VALUE if the id is not known yet.
     */
    public static int resolveEffectIndex(@Nonnull String assetId) {
        return resolve(effectIndexes, assetId, id -> EntityEffect.getAssetMap().getIndex(id));
    }

    /**
     * Resolves a sound event asset id to its index, caching successful
     * lookups. Returns Integer.MIN_VALUE if the id is not known yet.
     */
    public static int resolveSoundIndex(@Nonnull String assetId) {
        return resolve(soundIndexes, assetId, id -> SoundEvent.getAssetMap().getIndex(id));
    }

    /**
     * The get and the put are separate steps, so two threads that miss on the same id may both run
     * the lookup, and the last put wins.
     */
    private static int resolve(Map<String, Integer> cache, String assetId, ToIntFunction<String> indexLookup) {
        Integer cached = cache.get(assetId);
        if (cached != null) {
            return cached;
        }

        int index = indexLookup.applyAsInt(assetId);
        if (index == Integer.MIN_VALUE) {
            // warn only the first time an id fails to resolve
            if (warnedIds.add(assetId)) {
                LOGGER.atWarning().log("Failed to resolve asset index for %s", assetId);
            }
            return Integer.MIN_VALUE;
        }

        cache.put(assetId, index);
        return index;
    }
}
