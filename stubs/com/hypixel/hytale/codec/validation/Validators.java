/* Stand-in for the host's Validators: the stock validators the plugin's codecs use. */
package com.hypixel.hytale.codec.validation;

public final class Validators {
    private Validators() {
    }

    /** Fails when the value is missing. */
    public static <T> Validator<T> nonNull() {
        return value -> {
            if (value == null) {
                throw new IllegalArgumentException("value is required");
            }
        };
    }
}
