/*
 * Reports whether dev mode or local-UI dev mode is on, each flag checked under two property names,
 * with true if any name is set true. Each flag can be read from a Spring Environment or from JVM
 * system properties.
 */
package com.velnezo.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.springframework.core.env.Environment;

public class PropertyUtils {
    public static final List<String> DEV_PROPERTIES = Collections.unmodifiableList(
            Arrays.asList("velnezo.dev.mode", "mwfDevMode"));
    public static final List<String> DEV_UI_PROPERTIES = Collections.unmodifiableList(
            Arrays.asList("velnezo.dev.local.ui", "mwfDevLocalUi"));

    public static boolean isDevMode(Environment environment) {
        // A missing property counts as false, so the result is false only when no listed name is
        // set true.
        boolean result = DEV_PROPERTIES.stream().anyMatch(prop -> environment.getProperty(prop, Boolean.class, false));
        return result;
    }

    public static boolean isDevMode() {
        // Boolean.parseBoolean accepts only "true" in any letter case, so values such as "yes" or
        // "1" count as false.
        boolean result = DEV_PROPERTIES.stream().anyMatch(prop -> Boolean.parseBoolean(System.getProperty(prop, "false")));
        return result;
    }

    public static boolean isDevLocalUi(Environment environment) {
        boolean result = DEV_UI_PROPERTIES.stream().anyMatch(prop -> environment.getProperty(prop, Boolean.class, false));
        return result;
    }

    public static boolean isDevLocalUi() {
        boolean result = DEV_UI_PROPERTIES.stream().anyMatch(prop -> Boolean.parseBoolean(System.getProperty(prop, "false")));
        return result;
    }
}
