/*
 * Stand-in for the host's WorldTimeResource: a world's time of day, in seconds since midnight of a
 * SECONDS_PER_DAY day whose daylight starts at SUNRISE_SECONDS and lasts DAYTIME_SECONDS. It starts
 * at noon and stays where it is set.
 */
package com.hypixel.hytale.server.core.modules.time;

import com.hypixel.hytale.component.Resource;
import com.hypixel.hytale.component.ResourceType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class WorldTimeResource implements Resource<EntityStore> {
    public static final int SECONDS_PER_DAY = 24 * 60 * 60;
    public static final int SUNRISE_SECONDS = 6 * 60 * 60;
    public static final int DAYTIME_SECONDS = 12 * 60 * 60;

    private static final ResourceType<EntityStore, WorldTimeResource> TYPE = ResourceType.create(WorldTimeResource::new);

    private double timeOfDaySeconds = SECONDS_PER_DAY / 2.0;

    public static ResourceType<EntityStore, WorldTimeResource> getResourceType() {
        return TYPE;
    }

    /** Sets the time of day; any number of seconds is wrapped into one day. */
    public void setTimeOfDaySeconds(double seconds) {
        timeOfDaySeconds = ((seconds % SECONDS_PER_DAY) + SECONDS_PER_DAY) % SECONDS_PER_DAY;
    }

    /** The part of the day gone by, 0 at midnight up to (not including) 1. */
    public double getDayProgress() {
        return timeOfDaySeconds / SECONDS_PER_DAY;
    }

    /** Whether the day progress lies in [start, end); a range with start after end wraps past midnight. */
    public boolean isDayTimeWithinRange(double start, double end) {
        double progress = getDayProgress();
        return start <= end ? progress >= start && progress < end : progress >= start || progress < end;
    }
}
