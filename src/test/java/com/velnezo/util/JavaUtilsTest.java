package com.velnezo.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velnezo.ao.entity.EntityType;
import com.velnezo.model.AbstractAnalytics;
import com.velnezo.model.AbstractApplicationUpdateConfiguration;
import com.velnezo.model.AbstractGlobalSettings;
import com.velnezo.model.AppVersion;
import com.velnezo.model.UserAuthConfiguration;
import com.velnezo.statistics.annotations.StatisticsField;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class JavaUtilsTest {

    @Test
    void findsAnnotatedPropertiesAndClasses() {
        assertEquals(List.of("plugins", "onlyMajorVersion", "products", "enabled"),
                List.copyOf(JavaUtils.getAnnotatedProperties(AbstractApplicationUpdateConfiguration.class, StatisticsField.class)));
        Set<Class<?>> entityTypes = JavaUtils.getClassesWithAnnotation("com.velnezo.model", EntityType.class);
        assertTrue(entityTypes.containsAll(List.of(AbstractAnalytics.class, AbstractGlobalSettings.class, AppVersion.class,
                UserAuthConfiguration.class)), entityTypes::toString);
        assertEquals(Set.of(), JavaUtils.getClassesWithAnnotation("com.velnezo.model", null));
    }
}
