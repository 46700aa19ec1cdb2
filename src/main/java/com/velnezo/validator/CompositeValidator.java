/*
 * Groups ValidatorBuilder trees over source objects and reports which of them pass. Callers
 * register each tree through getValidatorBuilder and then configure it. Every query reruns
 * validate, which reclassifies all registered builders, so results follow later changes to the
 * builders and are logged again on each call.
 */
package com.velnezo.validator;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompositeValidator<T> {
    private static final Logger log = LoggerFactory.getLogger(CompositeValidator.class);

    private List<ValidatorBuilder<T>> allValidators = new ArrayList<>();
    private List<ValidatorBuilder<T>> failedValidators = new ArrayList<>();
    private List<ValidatorBuilder<T>> passedValidators = new ArrayList<>();

    public ValidatorBuilder<T> getValidatorBuilder(T source) {
        ValidatorBuilder<T> validatorBuilder = createValidatorBuilder(source);
        allValidators.add(validatorBuilder);
        return validatorBuilder;
    }

    /**
     * Subclasses can override this to supply another builder type; getValidatorBuilder registers
     * whatever it returns.
     */
    protected ValidatorBuilder<T> createValidatorBuilder(T source) {
        return new ValidatorBuilder<>(source);
    }

    protected boolean validate() {
        // Both lists are cleared first, so repeated calls never accumulate duplicates; each
        // builder lands in exactly one list, in registration order.
        failedValidators.clear();
        passedValidators.clear();
        allValidators.forEach(validatorBuilder -> {
            if (validatorBuilder.validate()) {
                passedValidators.add(validatorBuilder);
            } else {
                failedValidators.add(validatorBuilder);
            }
        });
        passedValidators.forEach(validatorBuilder -> log.info("Succeeded validation: " + validatorBuilder));
        failedValidators.forEach(validatorBuilder -> log.info("Failed validation: " + validatorBuilder));
        return !passedValidators.isEmpty();
    }

    public boolean any() {
        validate();
        return !passedValidators.isEmpty();
    }

    /**
     * With no registered builders, any() is false while all() is true.
     */
    public boolean all() {
        validate();
        return failedValidators.isEmpty();
    }

    public List<T> getPassed() {
        validate();
        return passedValidators.stream().map(ValidatorBuilder::getSource).collect(Collectors.toList());
    }

    public List<T> getFailed() {
        validate();
        return failedValidators.stream().map(ValidatorBuilder::getSource).collect(Collectors.toList());
    }


}
