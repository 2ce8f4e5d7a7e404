/*
 * Stand-in for the host's AssetExtraInfo: the ExtraInfo of a decode made by an asset store, naming
 * the asset's pack and key. Late validations wait until the outermost asset load finishes, so
 * they can look up assets loaded after this one; a failure is logged, the asset stays loaded.
 */
package com.hypixel.hytale.assetstore;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.logger.HytaleLogger;

public class AssetExtraInfo extends ExtraInfo {
    private static final HytaleLogger LOGGER = HytaleLogger.get("AssetStore");
    private static final List<Runnable> PENDING = new ArrayList<>();
    private static int loadDepth;

    private final Data data;

    public AssetExtraInfo(String packName, Object key) {
        this.data = new Data(packName, key);
    }

    public Object getKey() {
        return data.getKey();
    }

    public Data getData() {
        return data;
    }

    @Override
    public void addLateValidation(String description, Runnable check) {
        String where = description + " of " + data.getKey() + " (" + data.getPackName() + ")";
        synchronized (PENDING) {
            PENDING.add(() -> {
                try {
                    check.run();
                } catch (RuntimeException e) {
                    LOGGER.atWarning().log("Asset validation failed for %s: %s", where, e.getMessage());
                }
            });
        }
    }

    /** Runs an asset load; when the outermost one ends, the late validations it collected run. */
    public static <R> R load(Supplier<R> body) {
        synchronized (PENDING) {
            loadDepth++;
        }
        try {
            return body.get();
        } finally {
            List<Runnable> due = List.of();
            synchronized (PENDING) {
                if (--loadDepth == 0) {
                    due = new ArrayList<>(PENDING);
                    PENDING.clear();
                }
            }
            due.forEach(Runnable::run);
        }
    }

    /** Where an asset came from. */
    public static class Data {
        private final String packName;
        private final Object key;

        public Data(String packName, Object key) {
            this.packName = packName;
            this.key = key;
        }

        public String getPackName() {
            return packName;
        }

        public Object getKey() {
            return key;
        }
    }
}
