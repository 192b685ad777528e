/*
 * Converts between nullable values and Optional, treating a NullPointerException thrown inside a
 * supplier as an absent value.
 */
package com.gallavio.util;

import com.gallavio.functional.Optional;
import com.gallavio.functional.Supplier;

public class OptionalUtils {

    /**
     * Only NullPointerException is caught, including one raised deep inside get. Other exceptions
     * propagate.
     */
    public static <T> Optional<T> fromNPESupplier(Supplier<T> function) {
        T value = null;

        try {
            value = function.get();
        } catch(NullPointerException exception) {
            // a null dereference in the supplier yields an empty Optional
        }

        return Optional.ofNullable(value);
    }

    public static <T> T toNullable(Optional<T> optionalValue) {
        return optionalValue.isPresent() ? optionalValue.get() : null;
    }
}
