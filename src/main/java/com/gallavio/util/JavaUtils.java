/*
 * Supplier helpers: the first non-null result among several suppliers, a value with a fallback
 * when retrieval throws, and a null check that throws with a message.
 */
package com.gallavio.util;

import com.gallavio.functional.Supplier;

public class JavaUtils {
    private static final String TAG_LOG = "JavaUtils";

    public interface ExceptSupplier<T> {
        public T get() throws Exception;
    }

    /**
     * @return the first suppliers' result that is not null; otherwise returns null
     */
    @SafeVarargs
    public static <T> T firstNotNull(Supplier<T>... suppliers) {
        // Suppliers run in order and stop at the first non-null result, so later ones are never
        // called. With no suppliers, or all returning null, the result is null.
        for (int i = 0, len = suppliers.length; i < len; i++) {
            T result = suppliers[i].get();
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    public static <T> T supplyOrDefault(ExceptSupplier<T> supplier, T defaultValue) {
        // defaultValue is kept only when get throws; a null returned by the supplier is passed
        // through as is.
        T value = defaultValue;
        try {
            value = supplier.get();
        } catch (Exception e) {
            Log.info(TAG_LOG, "Error while retrieving from supplier", e);
        }
        return value;
    }

    public static void requireNotNull (Object obj, String message) {
        if (obj == null)
            throw new NullPointerException(message);
    }
}
