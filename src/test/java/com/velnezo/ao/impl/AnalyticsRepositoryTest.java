/*
 * Checks that analytics counts set through updateCacheValue live only in the cache until
 * saveCachedData stores them, and that getAll reflects the cached counts while getByKey reads
 * storage. It also checks the row count and the entity type.
 */
package com.velnezo.ao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.cache.CacheManager;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.velnezo.ao.entity.AnalyticsEntity;
import com.velnezo.model.AbstractAnalytics;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.junit.jupiter.api.Test;

class AnalyticsRepositoryTest {

    @Getter
    @Setter
    @NoArgsConstructor
    @AllArgsConstructor
    static class TestAnalytics extends AbstractAnalytics {
        private String key;
    }

    static class TestAnalyticsRepository extends AbstractAnalyticsRepository<TestAnalytics> {
        TestAnalyticsRepository() {
            super(new ActiveObjects(AnalyticsEntity.class), new CacheManager(), new TransactionTemplate());
        }
    }

    @Test
    void countsInTheCacheThenStoresTheCountedRows() {
        TestAnalyticsRepository repository = new TestAnalyticsRepository();
        TestAnalytics stored = repository.save(new TestAnalytics("rule-1"));
        repository.save(new TestAnalytics("rule-2"));
        // The stored row for rule-1, read by id, has its counts changed before being handed back
        // to the cache under its key.
        TestAnalytics counted = repository.get(stored.getId());
        counted.setTotal(5);
        counted.setFailed(1);

        repository.updateCacheValue("rule-1", counted);
        List<TestAnalytics> all = repository.getAll();
        assertEquals(2, all.size());
        // rule-1 was saved first, so it is element 0, and getAll shows its cached total of 5.
        assertEquals(5, all.get(0).getTotal());
        // Storage still holds 0 until the cache is flushed.
        assertEquals(0, repository.getByKey("rule-1").getTotal());

        // Writes the cached total and failed counts to the stored rows.
        repository.saveCachedData();
        assertEquals(5, repository.getByKey("rule-1").getTotal());
        assertEquals(1, repository.getByKey("rule-1").getFailed());
        assertEquals(2, repository.count());
        assertEquals("ANALYTICS", repository.getEntityType());
    }
}
