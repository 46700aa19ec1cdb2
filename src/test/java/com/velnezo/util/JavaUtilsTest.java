/*
 * Checks the JavaUtils reflection helpers that list the properties of a class carrying a given
 * annotation and find the classes in a package carrying one.
 */
package com.velnezo.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velnezo.model.AbstractApplicationUpdateConfiguration;
import com.velnezo.statistics.annotations.StatisticsField;
import com.velnezo.statistics.model.RuleData;
import com.velnezo.statistics.model.StatisticsMetaData;
import com.velnezo.v2.ao.Persistence;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class JavaUtilsTest {

    @Test
    void findsAnnotatedPropertiesAndClasses() {
        // Copying to a List keeps the returned iteration order, so the order of the four
        // properties is checked too.
        assertEquals(List.of("plugins", "onlyMajorVersion", "products", "enabled"),
                List.copyOf(JavaUtils.getAnnotatedProperties(AbstractApplicationUpdateConfiguration.class, StatisticsField.class)));
        assertEquals(Set.of(RuleData.class, StatisticsMetaData.class),
                JavaUtils.getClassesWithAnnotation("com.velnezo.statistics.model", Persistence.class));
        // A package with no annotated classes yields an empty set.
        assertEquals(Set.of(), JavaUtils.getClassesWithAnnotation("com.velnezo.validator", Persistence.class));
        // A null annotation yields an empty set instead of an exception.
        assertEquals(Set.of(), JavaUtils.getClassesWithAnnotation("com.velnezo.model", null));
    }
}
