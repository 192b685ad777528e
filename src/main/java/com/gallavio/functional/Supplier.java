package com.gallavio.functional;

/**
 * Gives a value on each call.
 */
public interface Supplier<T> {
    T get();
}
