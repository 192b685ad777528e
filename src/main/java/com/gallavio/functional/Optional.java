/*
 * A small Optional where presence means a non-null value. The factories, get, orElse, map and
 * flatMap all branch on that null test, and equals and hashCode compare the held values.
 */
package com.gallavio.functional;

import androidx.annotation.NonNull;

import java.util.NoSuchElementException;
import java.util.Objects;

public class Optional<T> {

    private T value;

    private Optional() {
        this.value = null;
    }

    private Optional(@NonNull T value) {
        this.value = value;
    }

    public static <T> Optional<T> empty() {
        return new Optional<>();
    }

    /**
     * No null check runs here, so a null argument gives an empty Optional, just like ofNullable.
     */
    public static <T> Optional<T> of(@NonNull T value) {
        return new Optional<>(value);
    }

    public static <T> Optional<T> ofNullable(T value) {
        return new Optional<>(value);
    }

    public boolean isPresent() {
        return this.value != null;
    }

    public void ifPresent(Action<T> action) {
        if (value != null) {
            action.apply(value);
        }
    }

    /**
     * Throws NoSuchElementException when empty; check isPresent or use orElse instead.
     */
    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    public interface Action<T> {
        void apply(T value);
    }

    public <U> Optional<U> map(Function<? super T, ? extends U> mapper) {
        if (value == null) {
            return empty();
        }
        // A mapper that returns null yields an empty result, so mapping a present value to null
        // gives an empty Optional.
        return ofNullable(mapper.apply(value));
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Optional<?> optional = (Optional<?>) o;
        return value != null ? value.equals(optional.value) : optional.value == null;
    }

    /**
     * Unlike map, the mapper must return an Optional of the same type; a null result throws
     * NullPointerException, and a null mapper throws even when empty.
     */
    public Optional<T> flatMap(Function<? super T, Optional<T>> mapper) {
        Objects.requireNonNull(mapper);
        if (!isPresent()) {
            return empty();
        } else {
            return Objects.requireNonNull(mapper.apply(value));
        }
    }

    @Override
    public int hashCode() {
        // An empty Optional hashes to 0, so two empties agree with equals.
        return value != null ? value.hashCode() : 0;
    }
}
