/*
 * Reports whether the world clock is in daytime. The window runs from sunrise to sunrise plus the
 * daytime length, both converted to fractions of a full day and passed to
 * WorldTimeResource.isDayTimeWithinRange.
 */
package fendarix.wonderweapon.shared;

import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.modules.time.WorldTimeResource;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

/**
 * 世界時間工具類別
 */
public final class TimeUtil {
    /** 白天開始時間（日出時間的秒數轉換為 0~1 的比例） */
    private static final double DAY_START = (double) WorldTimeResource.SUNRISE_SECONDS / WorldTimeResource.SECONDS_PER_DAY;

    /** 白天結束時間（日落時間的秒數轉換為 0~1 的比例） */
    private static final double DAY_END = (double) (WorldTimeResource.SUNRISE_SECONDS + WorldTimeResource.DAYTIME_SECONDS)
            / WorldTimeResource.SECONDS_PER_DAY;

    private TimeUtil() {
    }

    /**
     * 判斷當前是否為白天
     *
     * @param store 實體儲存對象
     * @return 若為白天則回傳 true，否則回傳 false
     */
    public static boolean isDayTime(@Nonnull Store<EntityStore> store) {

        // Read on every call, so the answer follows the current world clock. The result is used
        // without a null check.
        WorldTimeResource worldTime = store.getResource(WorldTimeResource.getResourceType());

        return worldTime.isDayTimeWithinRange(DAY_START, DAY_END);
    }
}
