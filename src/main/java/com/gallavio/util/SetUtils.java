package com.gallavio.util;

import java.util.HashSet;
import java.util.Set;

/**
 * Set operations that leave their arguments unchanged.
 */
public class SetUtils {

    /**
     * The elements of a that are not in b.
     */
    public static <T> Set<T> subtraction(Set<T> a, Set<T> b) {
        Set<T> result = new HashSet<>(a);
        result.removeAll(b);
        return result;
    }

    /**
     * The elements of a that are also in b.
     */
    public static <T> Set<T> intersection(Set<T> a, Set<T> b) {
        Set<T> result = new HashSet<>(a);
        result.retainAll(b);
        return result;
    }
}
