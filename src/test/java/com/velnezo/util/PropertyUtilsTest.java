/*
 * Checks how PropertyUtils reads the dev-mode and dev-local-UI flags, both from a Spring
 * environment and, through the no-argument overloads, from JVM system properties.
 */
package com.velnezo.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.StandardEnvironment;

class PropertyUtilsTest {

    private static StandardEnvironment environment(Map<String, Object> properties) {
        StandardEnvironment environment = new StandardEnvironment();
        // addFirst puts the test map ahead of the standard system and environment sources.
        environment.getPropertySources().addFirst(new MapPropertySource("test", properties));
        return environment;
    }

    @Test
    void readsTheFlagsUnderEitherName() {
        // Dev mode is read under either name, velnezo.dev.mode or mwfDevMode.
        assertTrue(PropertyUtils.isDevMode(environment(Map.of("velnezo.dev.mode", "true"))));
        assertTrue(PropertyUtils.isDevMode(environment(Map.of("mwfDevMode", "true"))));
        assertFalse(PropertyUtils.isDevMode(environment(Map.of("mwfDevMode", "false"))));
        // A value that is not a boolean throws instead of counting as false.
        assertThrows(RuntimeException.class, () -> PropertyUtils.isDevMode(environment(Map.of("mwfDevMode", "maybe"))));
        assertTrue(PropertyUtils.isDevLocalUi(environment(Map.of("mwfDevLocalUi", "true"))));
        // A missing flag reads as false.
        assertFalse(PropertyUtils.isDevLocalUi(environment(Map.of())));
        assertFalse(PropertyUtils.isDevMode());

        // Each name in DEV_UI_PROPERTIES turns the flag on by itself, and the check at the top of
        // the loop shows that the previous name was cleared.
        for (String property : PropertyUtils.DEV_UI_PROPERTIES) {
            assertFalse(PropertyUtils.isDevLocalUi());
            // The upper-case TRUE is accepted as well.
            System.setProperty(property, "TRUE");
            try {
                assertTrue(PropertyUtils.isDevLocalUi());
            } finally {
                // Cleared in finally so a failed assertion cannot leave the flag set for later
                // iterations or tests.
                System.clearProperty(property);
            }
        }
    }
}
