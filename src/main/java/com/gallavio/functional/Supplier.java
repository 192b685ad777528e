package com.gallavio.functional;

/**
 * Supplies a value on demand, so callers can defer building it (log messages are built only
 * when their level is enabled).
 */
public interface Supplier<T> {
    T get();
}
