/*
 * An unchecked exception that carries a message plus an ordered set of per-field errors for the
 * client.
 */
package com.velnezo.exception;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.codehaus.jackson.annotate.JsonAutoDetect;

/**
 * A client error with the fields it concerns.
 */
@Getter
public class DetailedException extends RuntimeException {
    private final Set<ErrorHolder> errors;

    /**
     * Every named field gets the same message: ("required", "name", "url") gives two holders, and
     * no fields gives an empty set.
     */
    public DetailedException(String message, String... fields) {
        this(message, Arrays.stream(fields).map(field -> new ErrorHolder(message, field)).collect(Collectors.toList()));
    }

    public DetailedException(String message, List<ErrorHolder> errors) {
        super(message);
        // LinkedHashSet keeps the input order and drops holders that are equal, meaning the same
        // message and field, as @Data defines equality.
        this.errors = new LinkedHashSet<>(errors);
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @JsonAutoDetect
    public static class ErrorHolder {
        private String message;
        private String field;
    }
}
