package com.gallavio.functional;

/**
 * Maps a value to a result.
 */
public interface Function<T, R> {
    R apply(T value);
}
