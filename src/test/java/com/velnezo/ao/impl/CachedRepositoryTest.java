/*
 * Runs one scenario against two cached setting repositories, one that caches by itself and one
 * that wraps a plain repository. Rows written straight into ActiveObjects stay hidden from get,
 * getByTag and getAll until any save through the repository clears the cache. Changing the cache
 * limits afterwards must swap in a new cache with the new size and expiry while the data stays
 * readable.
 */
package com.velnezo.ao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.cache.CacheManager;
import com.atlassian.cache.CacheSettings;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.velnezo.TestSetting;
import com.velnezo.ao.PluginRepository;
import com.velnezo.ao.entity.PluginSettingEntity;

import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

class CachedRepositoryTest {

    static class CachedSettingRepository extends AbstractCachedPluginSettingRepository<TestSetting> {
        CachedSettingRepository(ActiveObjects activeObjects) {
            super(activeObjects, new CacheManager(), new TransactionTemplate());
        }
    }

    static class SettingRepository extends AbstractPluginSettingRepository<TestSetting> {
        SettingRepository(ActiveObjects activeObjects) {
            super(activeObjects, new TransactionTemplate());
        }
    }

    static class CachedDecorator extends AbstractCachedDecoratorPluginSettingRepository<TestSetting> {
        CachedDecorator(ActiveObjects activeObjects) {
            super(new SettingRepository(activeObjects), new CacheManager());
        }
    }

    /**
     * JUnit makes a new instance per test, so each test starts with its own storage, shared by the
     * repository and the direct writes.
     */
    private final ActiveObjects activeObjects = new ActiveObjects(PluginSettingEntity.class);

    /**
     * A row written behind the repository's back stays unseen until a write through the repository clears the cache.
     */
    private void assertReadsCachedUntilWrite(PluginRepository<TestSetting> repository) {
        int id = repository.save(new TestSetting("a", "red", "1")).getId();
        assertEquals("1", repository.get(id).getValue());
        assertEquals(1, repository.getByTag("red").size());
        assertEquals(1, repository.getAll().size());

        // Row b gets TYPE TESTSETTING, the type these repositories read for TestSetting, so only
        // the cache keeps it out of the reads.
        activeObjects.create(PluginSettingEntity.class, Map.of("TYPE", "TESTSETTING", "KEY", "b", "TAG", "red",
                "CONTENT", "{\"key\":\"b\",\"tag\":\"red\"}"));
        // The first row found is a, saved above; its content is rewritten behind the repository to
        // value changed.
        PluginSettingEntity row = activeObjects.find(PluginSettingEntity.class)[0];
        row.setContent("{\"key\":\"a\",\"tag\":\"red\",\"value\":\"changed\"}");
        row.save();
        assertEquals("1", repository.get(id).getValue());
        assertEquals(1, repository.getByTag("red").size());
        assertEquals(1, repository.getAll().size());

        // Saving an unrelated blue row is the write that clears the cache: the changed value, two
        // red rows and three rows in all now show.
        repository.save(new TestSetting("c", "blue", "3"));
        assertEquals("changed", repository.get(id).getValue());
        assertEquals(2, repository.getByTag("red").size());
        assertEquals(3, repository.getAll().size());
        repository.deleteByKey("b");
        assertEquals(2, repository.getAll().size());
    }

    /**
     * The cache and its settings come through suppliers because updateCacheConfiguration replaces
     * them; a value captured before the call would still be the old cache.
     */
    private static <R extends PluginRepository<TestSetting> & CachedRepository> void assertNewLimitsTakeANewCache(
            R repository, Supplier<Object> cache, Supplier<CacheSettings> cacheSettings) {
        Object oldCache = cache.get();
        // Max entries 10 and an expiry of 5, read back as minutes: 5 * 60 * 1000 = 300000 ms after
        // last access.
        repository.updateCacheConfiguration(10, 5);
        assertNotSame(oldCache, cache.get());
        assertEquals(10, cacheSettings.get().getMaxEntries());
        assertEquals(5 * 60 * 1000L, cacheSettings.get().getExpireAfterAccess());
        // Rows a and c, left by the previous check, are still found through the new cache.
        assertEquals(2, repository.getAll().size());
    }

    @Test
    void cachedRepositoryServesReadsFromItsCacheUntilAWrite() {
        CachedSettingRepository repository = new CachedSettingRepository(activeObjects);
        assertReadsCachedUntilWrite(repository);
        assertNewLimitsTakeANewCache(repository, () -> repository.cache, () -> repository.cacheSettings);
    }

    @Test
    void cachedDecoratorServesReadsFromItsCacheUntilAWrite() {
        CachedDecorator repository = new CachedDecorator(activeObjects);
        assertReadsCachedUntilWrite(repository);
        assertNewLimitsTakeANewCache(repository, () -> repository.cache, () -> repository.cacheSettings);
    }
}
