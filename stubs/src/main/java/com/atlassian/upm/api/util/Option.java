// Stand-in for the host application's API, written from this project's calls; not the host's code (see README.md).
package com.atlassian.upm.api.util;

import java.util.NoSuchElementException;

/**
 * Stand-in for the host licensing API's optional value.
 */
public final class Option<T> {
    private static final Option<?> NONE = new Option<>(null);
    private final T value;

    private Option(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Option<T> none() {
        // Only none() exists here, so every Option is empty. The host's class can also hold a
        // value.
        return (Option<T>) NONE;
    }

    public boolean isDefined() {
        return value != null;
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value");
        }
        return value;
    }

    public T getOrElse(T other) {
        return value == null ? other : value;
    }
}
