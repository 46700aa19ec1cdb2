/*
 * Checks UrlManagement.validateUrl. Null and blank urls fail with a DetailedException whose field
 * is destinations.url, and any url passes while no pattern is set. Once a pattern is set, only
 * urls matching it pass.
 */
package com.velnezo.model;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.velnezo.exception.DetailedException;

import org.junit.jupiter.api.Test;

class UrlManagementTest {

    @Test
    void validatesWebhookUrls() {
        UrlManagement urlManagement = new UrlManagement();
        // A null url is named in the message as "(null)".
        assertEquals("Invalid webhook url (null)",
                assertThrows(DetailedException.class, () -> urlManagement.validateUrl(null)).getMessage());
        DetailedException blank = assertThrows(DetailedException.class, () -> urlManagement.validateUrl("  "));
        assertEquals("destinations.url", blank.getErrors().iterator().next().getField());
        assertDoesNotThrow(() -> urlManagement.validateUrl("http://anything.test"));

        // The pattern demands https, so the http url with the same host fails.
        urlManagement.setUrlPattern("https://.*\\.example\\.test/.*");
        assertDoesNotThrow(() -> urlManagement.validateUrl("https://hooks.example.test/1"));
        assertThrows(DetailedException.class, () -> urlManagement.validateUrl("http://hooks.example.test/1"));
    }
}
