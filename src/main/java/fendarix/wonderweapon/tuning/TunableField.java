/*
 * Describes one tunable value as a section, a key and two lambdas: one reads the value from an
 * owner as a JSON primitive, the other writes one back. The typed factories wrap plain getters and
 * primitive setters into those lambdas and convert numbers on write. The static helpers work over
 * a whole field list. sections lists the distinct section names, readSection snapshots an owner's
 * current values for one section, and writeSection pushes a map of values back onto the owner.
 */
package fendarix.wonderweapon.tuning;

import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.annotation.Nonnull;

/**
 * One named tunable value on an owner. Fields are grouped into sections.
 */
public record TunableField<T>(
        String section,
        String key,
        Function<T, JsonPrimitive> reader,
        BiConsumer<T, JsonPrimitive> writer
) {

    /**
     * Primitive setter shapes, so the factories can take method references to unboxed float, int,
     * long or boolean properties.
     */
    public interface FloatSetter<T> {

        void set(T owner, float value);
    }

    public interface IntSetter<T> {

        void set(T owner, int value);
    }

    public interface LongSetter<T> {

        void set(T owner, long value);
    }

    public interface BooleanSetter<T> {

        void set(T owner, boolean value);
    }

    public static <T> TunableField<T> ofFloat(String section, String key, Function<T, Float> getter, FloatSetter<T> setter) {
        return new TunableField<>(
                section,
                key,
                owner -> new JsonPrimitive(getter.apply(owner)),
                (owner, value) -> setter.set(owner, value.getAsFloat())
        );
    }

    /**
     * The writer reads the value as a float and rounds it to the nearest int, so an override of
     * 2.6 sets 3 and an override of 2.5 also sets 3.
     */
    public static <T> TunableField<T> ofInt(String section, String key, Function<T, Integer> getter, IntSetter<T> setter) {
        return new TunableField<>(
                section,
                key,
                owner -> new JsonPrimitive(getter.apply(owner)),
                (owner, value) -> setter.set(owner, Math.round(value.getAsFloat()))
        );
    }

    /**
     * Rounds through a double rather than a float, so large long values keep more precision than
     * the int path would give them.
     */
    public static <T> TunableField<T> ofLong(String section, String key, Function<T, Long> getter, LongSetter<T> setter) {
        return new TunableField<>(
                section,
                key,
                owner -> new JsonPrimitive(getter.apply(owner)),
                (owner, value) -> setter.set(owner, Math.round(value.getAsDouble()))
        );
    }

    public static <T> TunableField<T> ofBoolean(String section, String key, Function<T, Boolean> getter, BooleanSetter<T> setter) {
        return new TunableField<>(
                section,
                key,
                owner -> new JsonPrimitive(getter.apply(owner)),
                (owner, value) -> setter.set(owner, value.getAsBoolean())
        );
    }

    @Nonnull
    public static <T> Set<String> sections(@Nonnull List<TunableField<T>> fields) {
        // Insertion order is kept and repeated names collapse, so sections come back in the order
        // they first appear in the list.
        Set<String> sections = new LinkedHashSet<>();
        for (TunableField<T> field : fields) {
            sections.add(field.section());
        }
        return sections;
    }

    @Nonnull
    public static <T> Map<String, JsonPrimitive> readSection(
            @Nonnull T owner,
            @Nonnull List<TunableField<T>> fields,
            @Nonnull String section
    ) {
        // Entries are keyed by field key in list order. If one section repeats a key, the entry
        // keeps the last field's value.
        Map<String, JsonPrimitive> values = new LinkedHashMap<>();
        for (TunableField<T> field : fields) {
            if (field.section().equals(section)) {
                values.put(field.key(), field.reader().apply(owner));
            }
        }
        return values;
    }

    public static <T> void writeSection(
            @Nonnull T owner,
            @Nonnull List<TunableField<T>> fields,
            @Nonnull String section,
            @Nonnull Map<String, JsonPrimitive> values
    ) {
        for (TunableField<T> field : fields) {
            if (!field.section().equals(section)) {
                continue;
            }
            // Keys absent from values leave the owner's current value untouched, so a partial map
            // changes only what it names.
            JsonPrimitive value = values.get(field.key());
            if (value != null) {
                field.writer().accept(owner, value);
            }
        }
    }
}
