/*
 * Stand-in for the host's BuilderCodec: encodes an object as a BSON document, one key per appended
 * field, and decodes a document key by key into a new instance from its supplier. A codec built
 * on a parent codec handles the parent's keys first. After the keys, a decode runs the field
 * validators (a failing one throws IllegalArgumentException naming the key), hands the late ones
 * to the ExtraInfo, then runs the afterDecode hooks (the parent's first). A key the document
 * leaves out keeps the instance's default; an inherited field then takes the parent asset's value.
 */
package com.hypixel.hytale.codec.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.validation.Validator;

import org.bson.BsonDocument;
import org.bson.BsonValue;

public class BuilderCodec<T> implements Codec<T> {
    private final Class<T> type;
    private final Supplier<T> supplier;
    @Nullable
    private final BuilderCodec<? super T> parent;
    private final List<Field<T, ?>> fields;
    private final List<BiConsumer<T, ExtraInfo>> afterDecode;

    protected BuilderCodec(Builder<T> builder) {
        this.type = builder.type;
        this.supplier = builder.supplier;
        this.parent = builder.parent;
        this.fields = List.copyOf(builder.fields);
        this.afterDecode = List.copyOf(builder.afterDecode);
    }

    public static <T> Builder<T> builder(Class<T> type, Supplier<T> supplier) {
        return new Builder<>(type, supplier, null);
    }

    public static <T> Builder<T> builder(Class<T> type, Supplier<T> supplier, BuilderCodec<? super T> parent) {
        return new Builder<>(type, supplier, parent);
    }

    @Override
    public T decode(BsonValue bson, ExtraInfo extraInfo) {
        return decode(bson, null, extraInfo);
    }

    @Override
    public T decode(BsonValue bson, @Nullable T parentAsset, ExtraInfo extraInfo) {
        BsonDocument document = bson.asDocument();
        T instance = supplier.get();
        decodeFields(instance, document, parentAsset, extraInfo);
        validate(instance, extraInfo);
        runAfterDecode(instance, extraInfo);
        return instance;
    }

    @Override
    public BsonValue encode(T value, ExtraInfo extraInfo) {
        BsonDocument document = new BsonDocument();
        encodeFields(value, document, extraInfo);
        return document;
    }

    @SuppressWarnings("unchecked")
    protected void decodeFields(T instance, BsonDocument document, @Nullable T parentAsset, ExtraInfo extraInfo) {
        if (parent != null) {
            ((BuilderCodec<T>) parent).decodeFields(instance, document, parentAsset, extraInfo);
        }
        for (Field<T, ?> field : fields) {
            field.decode(instance, document, parentAsset, extraInfo);
        }
    }

    @SuppressWarnings("unchecked")
    private void validate(T instance, ExtraInfo extraInfo) {
        if (parent != null) {
            ((BuilderCodec<T>) parent).validate(instance, extraInfo);
        }
        for (Field<T, ?> field : fields) {
            field.validate(instance, type, extraInfo);
        }
    }

    @SuppressWarnings("unchecked")
    private void runAfterDecode(T instance, ExtraInfo extraInfo) {
        if (parent != null) {
            ((BuilderCodec<T>) parent).runAfterDecode(instance, extraInfo);
        }
        for (BiConsumer<T, ExtraInfo> hook : afterDecode) {
            hook.accept(instance, extraInfo);
        }
    }

    @SuppressWarnings("unchecked")
    private void encodeFields(T value, BsonDocument document, ExtraInfo extraInfo) {
        if (parent != null) {
            ((BuilderCodec<T>) parent).encodeFields(value, document, extraInfo);
        }
        for (Field<T, ?> field : fields) {
            field.encode(value, document, extraInfo);
        }
    }

    private static final class Field<T, F> {
        private final KeyedCodec<F> key;
        private final BiConsumer<T, F> setter;
        private final Function<T, F> getter;
        @Nullable
        private final BiConsumer<T, T> inherit;
        private final List<Validator<? super F>> validators = new ArrayList<>();
        private final List<Supplier<? extends Validator<? super F>>> lateValidators = new ArrayList<>();

        private Field(KeyedCodec<F> key, BiConsumer<T, F> setter, Function<T, F> getter, @Nullable BiConsumer<T, T> inherit) {
            this.key = key;
            this.setter = setter;
            this.getter = getter;
            this.inherit = inherit;
        }

        private void decode(T instance, BsonDocument document, @Nullable T parentAsset, ExtraInfo extraInfo) {
            BsonValue value = document.get(key.getKey());
            if (value != null && !value.isNull()) {
                setter.accept(instance, key.getCodec().decode(value, extraInfo));
            } else if (inherit != null && parentAsset != null) {
                inherit.accept(instance, parentAsset);
            }
        }

        private void validate(T instance, Class<?> type, ExtraInfo extraInfo) {
            if (validators.isEmpty() && lateValidators.isEmpty()) {
                return;
            }
            F value = getter.apply(instance);
            String name = type.getSimpleName() + "." + key.getKey();
            for (Validator<? super F> validator : validators) {
                try {
                    validator.validate(value);
                } catch (IllegalArgumentException e) {
                    throw new IllegalArgumentException(name + ": " + e.getMessage(), e);
                }
            }
            for (Supplier<? extends Validator<? super F>> late : lateValidators) {
                extraInfo.addLateValidation(name, () -> late.get().validate(value));
            }
        }

        private void encode(T instance, BsonDocument document, ExtraInfo extraInfo) {
            F value = getter.apply(instance);
            if (value != null) {
                document.put(key.getKey(), key.getCodec().encode(value, extraInfo));
            }
        }
    }

    public static class Builder<T> {
        private final Class<T> type;
        private final Supplier<T> supplier;
        @Nullable
        private final BuilderCodec<? super T> parent;
        private final List<Field<T, ?>> fields = new ArrayList<>();
        private final List<BiConsumer<T, ExtraInfo>> afterDecode = new ArrayList<>();

        protected Builder(Class<T> type, Supplier<T> supplier, @Nullable BuilderCodec<? super T> parent) {
            this.type = type;
            this.supplier = supplier;
            this.parent = parent;
        }

        /** Describes the codec; the stand-in keeps no documentation. */
        public Builder<T> documentation(String text) {
            return this;
        }

        public <F> FieldBuilder<T, F, ? extends Builder<T>> append(KeyedCodec<F> key, BiConsumer<T, F> setter, Function<T, F> getter) {
            return field(this, key, setter, getter, null);
        }

        /** Like append; when the document leaves the key out, inherit copies it from the parent asset. */
        public <F> FieldBuilder<T, F, ? extends Builder<T>> appendInherited(KeyedCodec<F> key, BiConsumer<T, F> setter,
                                                                              Function<T, F> getter, BiConsumer<T, T> inherit) {
            return field(this, key, setter, getter, inherit);
        }

        /** Starts a field whose add() returns the given builder (a subclass's own type). */
        protected <F, B extends Builder<T>> FieldBuilder<T, F, B> field(B owner, KeyedCodec<F> key, BiConsumer<T, F> setter,
                                                                      Function<T, F> getter, @Nullable BiConsumer<T, T> inherit) {
            return new FieldBuilder<>(owner, new Field<>(key, setter, getter, inherit));
        }

        public Builder<T> afterDecode(Consumer<T> hook) {
            afterDecode.add((instance, extraInfo) -> hook.accept(instance));
            return this;
        }

        public Builder<T> afterDecode(BiConsumer<T, ExtraInfo> hook) {
            afterDecode.add(hook);
            return this;
        }

        public BuilderCodec<T> build() {
            return new BuilderCodec<>(this);
        }
    }

    /** One field being appended; add() puts it on the builder and returns the builder. */
    public static class FieldBuilder<T, F, B extends Builder<T>> {
        private final B owner;
        private final Field<T, F> field;

        private FieldBuilder(B owner, Field<T, F> field) {
            this.owner = owner;
            this.field = field;
        }

        /** Describes the key; the stand-in keeps no field documentation. */
        public FieldBuilder<T, F, B> documentation(String text) {
            return this;
        }

        public FieldBuilder<T, F, B> addValidator(Validator<? super F> validator) {
            field.validators.add(validator);
            return this;
        }

        /** A validator made and run once every asset is loaded (it may look other assets up). */
        public FieldBuilder<T, F, B> addValidatorLate(Supplier<? extends Validator<? super F>> validator) {
            field.lateValidators.add(validator);
            return this;
        }

        public B add() {
            Builder<T> builder = owner;
            builder.fields.add(field);
            return owner;
        }
    }
}
