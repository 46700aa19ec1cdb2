/*
 * Exercises the validator API only through what it returns. A CompositeValidator files each named
 * ValidatorBuilder under passed or failed. A single ValidatorBuilder is set up by chained calls
 * and then asked to validate. Each test builds new objects, so no state carries between them.
 */
package com.velnezo.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velnezo.validator.ValidatorBuilder.MatchStrategy;

import java.util.List;

import org.junit.jupiter.api.Test;

class CompositeValidatorTest {

    @Test
    void sortsSourcesIntoPassedAndFailed() {
        CompositeValidator<String> validator = new CompositeValidator<>();
        // With no builders registered, any() is false and all() is true, as for an empty set of
        // conditions.
        assertFalse(validator.any());
        assertTrue(validator.all());
        validator.getValidatorBuilder("jira-project").target("project", "P1").values(List.of("P1", "P2"));
        validator.getValidatorBuilder("other-project").target("project", "P3").values(List.of("P1", "P2"));
        // An empty emptyValues list lets the rule pass even though P3 is not listed, so
        // any-project is filed as passed.
        validator.getValidatorBuilder("any-project").target("project", "P3").emptyValues(List.of());

        assertTrue(validator.any());
        assertFalse(validator.all());
        // Both lists keep the order in which the builders were registered.
        assertEquals(List.of("jira-project", "any-project"), validator.getPassed());
        assertEquals(List.of("other-project"), validator.getFailed());
    }

    @Test
    void filterRules() {
        // The same null target fails through target() but passes through nullableTarget().
        assertFalse(new ValidatorBuilder<>("s").target("user", null).values(List.of("a")).validate());
        assertTrue(new ValidatorBuilder<>("s").nullableTarget("user", null).values(List.of("a")).validate());
        // An empty values list fails and emptyValues(null) passes, but a non-empty emptyValues
        // list still needs the target in it.
        assertFalse(new ValidatorBuilder<>("s").target("user", "a").values(List.of()).validate());
        assertTrue(new ValidatorBuilder<>("s").target("user", "a").emptyValues(null).validate());
        assertFalse(new ValidatorBuilder<>("s").target("user", "b").emptyValues(List.of("a")).validate());

        // ALL needs every listed value to equal the target: [a, b] fails for a, while [a, a]
        // passes.
        assertFalse(new ValidatorBuilder<>("s").target("group", "a").values(List.of("a", "b"))
                .matchStrategy(MatchStrategy.ALL).validate());
        assertTrue(new ValidatorBuilder<>("s").target("group", "a").values(List.of("a", "a"))
                .matchStrategy(MatchStrategy.ALL).validate());
        // NOT_IN reverses membership: c passes against [a, b], and a fails.
        assertTrue(new ValidatorBuilder<>("s").target("group", "c").values(List.of("a", "b"))
                .matchStrategy(MatchStrategy.NOT_IN).validate());
        assertFalse(new ValidatorBuilder<>("s").target("group", "a").values(List.of("a", "b"))
                .matchStrategy(MatchStrategy.NOT_IN).validate());
        // The test function is called as (value, target) in place of equality; here release-1
        // starts with release.
        assertTrue(new ValidatorBuilder<>("s").target("label", "release-1").values(List.of("release"))
                .testFunction((value, target) -> target.startsWith(value)).validate());
        // Casting the Integer target to String throws ClassCastException, and the test expects
        // validate to give false rather than let it escape.
        assertFalse(new ValidatorBuilder<Object>("s").target("count", (Object) 1).values(List.of("x"))
                .testFunction((value, target) -> ((String) target).isEmpty()).validate());
        // A checker that returns true makes the rule pass although b is not among the values.
        assertTrue(new ValidatorBuilder<>("s").target("user", "b").values(List.of("a"))
                .additionalChecker(values -> true).validate());
    }

    @Test
    void branchesAndDisabledBuilders() {
        ValidatorBuilder<String> builder = new ValidatorBuilder<>("s");
        // This reads as (project P1 and user bob in [alice]) or (user admin in [admin]); the and
        // part fails and the or part passes, so the result is true.
        builder.target("project", "P1").values(List.of("P1"))
                .and("user", "bob").values(List.of("alice"))
                .or("user", "admin").values(List.of("admin"));
        assertTrue(builder.validate());

        ValidatorBuilder<String> andBranch = new ValidatorBuilder<>("s");
        // builder().and() opens an and-branch and rootBuilder() returns to the top; bob failing in
        // that branch makes the result false.
        andBranch.target("project", "P1").values(List.of("P1")).builder()
                .and().target("user", "bob").values(List.of("alice")).rootBuilder();
        assertFalse(andBranch.validate());

        ValidatorBuilder<String> disabled = new ValidatorBuilder<>("s").enabled(false);
        disabled.target("project", "P1").values(List.of("P1"));
        // A disabled builder fails even though its own rule matches.
        assertFalse(disabled.validate());
        disabled.or().target("project", "P1").values(List.of("P1"));
        // A matching or-branch makes validate true despite the disabled root.
        assertTrue(disabled.validate());
    }
}
