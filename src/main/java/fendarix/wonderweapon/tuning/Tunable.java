/*
 * Contract through which the tuning registry pushes one section's resolved values, keyed by value
 * name, into a live system.
 */
package fendarix.wonderweapon.tuning;

import com.google.gson.JsonPrimitive;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * A live-tunable weapon system that receives the resolved values of each of its sections.
 */
public interface Tunable {

    void applyTuning(@Nonnull String section, @Nonnull Map<String, JsonPrimitive> values);
}
