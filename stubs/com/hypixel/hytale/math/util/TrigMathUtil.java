/* Stand-in for the host's TrigMathUtil: float trigonometry helpers. */
package com.hypixel.hytale.math.util;

public final class TrigMathUtil {
    private TrigMathUtil() {
    }

    /** The angle in radians of the point (x, y), as Math.atan2(y, x). */
    public static float atan2(double y, double x) {
        return (float) Math.atan2(y, x);
    }
}
