/*
 * Describes a boolean condition over named filters and evaluates it. Each builder holds filters
 * that must all pass, plus child builders made by and() and or() that share its source and root.
 * Filter methods add further filters or branches to their owning builder, and builder() or
 * rootBuilder() lead back to the chain. Each Filter checks a target against a list of values using
 * a test function and a match strategy.
 */
package com.velnezo.validator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidatorBuilder<T> {
    private static final Logger log = LoggerFactory.getLogger(ValidatorBuilder.class);
    private boolean enabled = true;
    /**
     * A filter added under an existing name replaces the earlier one and keeps that name's
     * original place in the evaluation order.
     */
    private Map<String, Filter<?>> filters = new LinkedHashMap<>();
    private List<ValidatorBuilder<T>> orValidators = new ArrayList<>();
    private List<ValidatorBuilder<T>> andValidators = new ArrayList<>();
    private T source;
    /**
     * The top-level builder is its own root, and every child made by or() or and() inherits that
     * root, so rootBuilder() reaches the top from any depth.
     */
    private ValidatorBuilder<T> root = this;

    public ValidatorBuilder(T source) {
        this.source = source;
    }

    private ValidatorBuilder(T source, ValidatorBuilder<T> root) {
        this.source = source;
        this.root = root;

    }

    public ValidatorBuilder<T> enabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public <K> Filter<K> target(String filterName, K target) {
        Filter<K> filter = new Filter<K>(filterName, target, false);
        filters.put(filterName, filter);
        return filter;
    }

    public <K> Filter<K> nullableTarget(String filterName, K target) {
        Filter<K> filter = new Filter<K>(filterName, target, true);
        filters.put(filterName, filter);
        return filter;
    }

    public ValidatorBuilder<T> or() {
        ValidatorBuilder<T> validatorBuilder = new ValidatorBuilder<>(source, root);
        orValidators.add(validatorBuilder);
        return validatorBuilder;
    }

    public ValidatorBuilder<T> and() {
        ValidatorBuilder<T> validatorBuilder = new ValidatorBuilder<>(source, root);
        andValidators.add(validatorBuilder);
        return validatorBuilder;
    }

    public boolean validate() {
        boolean result = enabled;
        // allMatch stops at the first failing filter, so later filters are neither evaluated nor
        // logged; with no filters this part is true.
        result = result && filters.entrySet().stream()
                .allMatch(entry -> {
                    boolean validation = entry.getValue().validate();
                    log.info("\"{}\" validation is {}: {}", entry.getKey(), validation, entry.getValue());
                    return validation;
                });
        // && binds tighter than ||, so this reads (enabled and filters and all and-branches) or
        // any or-branch: with enabled=false and one passing or-branch, the result is true.
        result = result && andValidators.stream().allMatch(ValidatorBuilder::validate) ||
                orValidators.stream().anyMatch(ValidatorBuilder::validate);

        if (!result) log.info("Validation failed");
        return result;
    }

    @Override
    public String toString() {
        return "ValidatorBuilder(" + "enabled=" + enabled + ", " + "filters=" + filters + ", " + "orValidators=" + orValidators + ")";
    }

    public class Filter<R> {
        /**
         * rules holds the one null-target marker set by the constructor, plus a values marker for
         * each call to values() or emptyValues().
         */
        static final String NULL_TARGET = "NULL_TARGET";
        static final String NOT_NULL_TARGET = "NOT_NULL_TARGET";
        static final String EMPTY_VALUES = "EMPTY_VALUES";
        static final String NOT_EMPTY_VALUES = "NOT_EMPTY_VALUES";
        private String name;
        private R target;
        private List<R> values;
        private Function<List<R>, Boolean> additionalChecker;
        /**
         * Called as testFunction(value, target) for each list value; with the default, a null list
         * element throws, and validate turns that into false.
         */
        private BiFunction<R, R, Boolean> testFunction = Object::equals;
        private MatchStrategy matchStrategy = MatchStrategy.ANY;
        private Set<String> rules = new LinkedHashSet<>();
        private String message;

        public Filter(String name, R target, boolean nullable) {
            this.name = name;
            this.target = target;
            rules.add(nullable ? NULL_TARGET : NOT_NULL_TARGET);
        }

        public Filter<R> values(List<R> values) {
            this.values = values;
            rules.add(NOT_EMPTY_VALUES);
            return this;
        }

        /**
         * Unlike values(), a null or empty list passes here; if both methods are called, the
         * NOT_EMPTY_VALUES rule from values() wins.
         */
        public Filter<R> emptyValues(List<R> values) {
            this.values = values;
            rules.add(EMPTY_VALUES);
            return this;
        }

        public <K> Filter<K> and(String filterName, K target) {
            return ValidatorBuilder.this.target(filterName, target);
        }

        public <K> Filter<K> andNullable(String filterName, K target) {
            return ValidatorBuilder.this.nullableTarget(filterName, target);
        }

        public <K> Filter<K> or(String filterName, K target) {
            // Starts a new or-branch on the owning builder, so the returned filter and any filters
            // chained after it with and() belong to that branch.
            return ValidatorBuilder.this.or().target(filterName, target);
        }

        public <K> Filter<K> orNullable(String filterName, K target) {
            return ValidatorBuilder.this.or().nullableTarget(filterName, target);
        }

        public ValidatorBuilder<T> builder() {
            return ValidatorBuilder.this;
        }

        public ValidatorBuilder<T> rootBuilder() {
            return ValidatorBuilder.this.root;
        }

        public boolean validate() {
            log.info("Start validation for: " + this);
            // Passes at once for a nullable filter with a null target, or when additionalChecker
            // returns true; this runs before the try, so an exception from the checker is not
            // caught here.
            boolean result = (target == null && !rules.contains(NOT_NULL_TARGET)) ||
                    (additionalChecker != null) && additionalChecker.apply(values);
            try {
                if (!result) {
                    // NOT_IN passes when values is null or no value matches, and it ignores the
                    // empty-values rules.
                    if (MatchStrategy.NOT_IN.equals(matchStrategy)) {
                        result = values == null ? true :
                                values.stream().noneMatch(s -> testFunction.apply(s, target));
                    } else {
                        // For target "EU" and values ["US", "EU"], ANY gives true and ALL gives
                        // false; here a null or empty list fails, while in the branch below it
                        // passes.
                        if (rules.contains(NOT_EMPTY_VALUES)) {
                            result = values != null && !values.isEmpty() &&
                                    (MatchStrategy.ALL.equals(matchStrategy) ?
                                            values.stream().allMatch(s -> testFunction.apply(s, target)) :
                                            values.stream().anyMatch(s -> testFunction.apply(s, target)));
                        } else {
                            result = values == null || values.isEmpty() ||
                                    (MatchStrategy.ALL.equals(matchStrategy) ?
                                            values.stream().allMatch(s -> testFunction.apply(s, target)) :
                                            values.stream().anyMatch(s -> testFunction.apply(s, target)));
                        }
                    }
                }
                if (!result) {
                    // A custom message replaces the default text and is logged at warn rather than
                    // info level.
                    if (StringUtils.isNotEmpty(message)) {
                        log.warn(message);
                    } else {
                        if (MatchStrategy.NOT_IN.equals(matchStrategy)) {
                            log.info("\"{}\" is found in {}", target, values);
                        } else {
                            log.info("\"{}\" is not found in {}", target, values);
                        }
                    }
                }
            } catch (Exception e) {
                log.warn("error during validation <{}> in {}", target, values);
                // Any exception thrown during matching makes the filter fail instead of
                // propagating.
                result = false;
            }
            return result;
        }

        @Override
        public String toString() {
            return "ValidatorBuilder.Filter(" + "name=" + name + ", " +
                    "target=" + target + ", " +
                    "values=" + values + ", " +
                    "matchStrategy=" + matchStrategy + ", " +
                    "rules=" + rules + ")";
        }

        public Filter<R> additionalChecker(Function<List<R>, Boolean> additionalChecker) {
            this.additionalChecker = additionalChecker;
            return this;
        }

        public Filter<R> testFunction(BiFunction<R, R, Boolean> testFunction) {
            this.testFunction = testFunction;
            return this;
        }

        public Filter<R> matchStrategy(MatchStrategy matchStrategy) {
            this.matchStrategy = matchStrategy;
            return this;
        }

        public Filter<R> message(String message) {
            this.message = message;
            return this;
        }
    }


    /**
     * ANY needs one matching value, ALL needs every value to match, and NOT_IN needs none.
     */
    public enum MatchStrategy {ANY, ALL, NOT_IN}

    public T getSource() {
        return source;
    }
}
