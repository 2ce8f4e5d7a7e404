/* Stand-in for the host's Validator: checks a decoded value and throws IllegalArgumentException when it fails. */
package com.hypixel.hytale.codec.validation;

import javax.annotation.Nullable;

@FunctionalInterface
public interface Validator<T> {
    void validate(@Nullable T value);
}
