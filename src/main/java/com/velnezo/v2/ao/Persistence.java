package com.velnezo.v2.ao;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How a model is stored: its TYPE column value and the converter that makes its row.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Persistence {
    /**
     * Separates this model's rows from other models' rows in the same table.
     */
    String entityType();

    /**
     * Makes the model's stored row.
     */
    Class<? extends PersistentConverter> converter();
}
