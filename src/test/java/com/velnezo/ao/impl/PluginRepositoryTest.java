/*
 * Exercises the plugin setting repository's reads, writes and deletes, and the saves it refuses. A
 * subclass saved through a second repository lands in the same table under another type, so
 * TestSetting lookups, counts and deleteAll never touch it. An update must name a stored id and
 * may not take a key another row holds, and a refused save changes neither row.
 */
package com.velnezo.ao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.velnezo.TestSetting;
import com.velnezo.ao.entity.PluginSettingEntity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class PluginRepositoryTest {

    static class SettingRepository extends AbstractPluginSettingRepository<TestSetting> {
        SettingRepository(ActiveObjects activeObjects) {
            super(activeObjects, new TransactionTemplate());
        }
    }

    static class OtherSetting extends TestSetting {
    }

    static class OtherRepository extends AbstractPluginSettingRepository<OtherSetting> {
        OtherRepository(ActiveObjects activeObjects) {
            super(activeObjects, new TransactionTemplate());
        }
    }

    private final ActiveObjects activeObjects = new ActiveObjects(PluginSettingEntity.class);
    private final SettingRepository repository = new SettingRepository(activeObjects);

    private static List<String> keys(List<TestSetting> settings) {
        return settings.stream().map(TestSetting::getKey).collect(Collectors.toList());
    }

    @Test
    void storesReadsAndDeletesSettings() {
        TestSetting first = repository.save(new TestSetting("a", "red", "1"));
        repository.save(new TestSetting("b", "red", "2"));
        repository.save(new TestSetting("c", "blue", "3"));
        OtherSetting other = new OtherSetting();
        other.setKey("a");
        other.setTag("red");
        // Same key and tag as setting a, so any mix-up of types would show in the key and tag
        // checks below.
        new OtherRepository(activeObjects).save(other);

        assertEquals("TESTSETTING", repository.getEntityType());
        assertNotNull(first.getId());
        assertEquals("1", repository.get(first.getId()).getValue());
        assertEquals(first.getId(), repository.getByKey("a").getId());
        assertEquals(List.of("a", "b"), keys(repository.getByTag("red")));
        // Pattern re% matches a and b; limit 1 from offset 1 leaves b.
        assertEquals(List.of("b"), keys(repository.getByTagLike("re%", 1, 1)));
        // Limit 10 from offset 2 skips a and b, leaving c.
        assertEquals(List.of("c"), keys(repository.getAll(10, 2)));
        assertEquals(3, repository.count());
        // r% matches red but not blue, so two rows.
        assertEquals(2, repository.count("r%"));

        first.setValue("changed");
        // Saving an object that has an id updates its row in place, so the count stays 3.
        repository.save(first);
        assertEquals("changed", repository.getByKey("a").getValue());
        assertEquals(3, repository.count());

        // Each delete returns what it removed: the setting, or for deleteByTag the list.
        assertEquals("b", repository.delete(repository.getByKey("b").getId()).getKey());
        assertEquals("c", repository.deleteByKey("c").getKey());
        assertEquals(List.of("a"), keys(repository.deleteByTag("red")));
        assertEquals(0, repository.count());
        // Null tag and value are accepted; deleteAll returns the number of rows removed.
        repository.save(new TestSetting("d", null, null));
        assertEquals(1, repository.deleteAll());
        assertEquals(1, new OtherRepository(activeObjects).count());
    }

    @Test
    void refusesUpdatesOfMissingIdsAndOfKeysAnotherRowHolds() {
        TestSetting missing = new TestSetting("x", null, null);
        missing.setId(999);
        // Id 999 was never stored, so the update is refused.
        assertThrows(RuntimeException.class, () -> repository.save(missing));

        repository.save(new TestSetting("a", null, "1"));
        TestSetting second = repository.save(new TestSetting("b", null, "2"));
        second.setKey("a");
        // Taking key a, held by the first row, is refused.
        assertThrows(RuntimeException.class, () -> repository.save(second));
        assertEquals("b", repository.get(second.getId()).getKey());
        assertEquals("1", repository.getByKey("a").getValue());
    }
}
