package com.velnezo.ao;

import com.velnezo.ao.entity.PluginEntity;

import java.util.List;

/**
 * Storage of one model type: every row of the model's entity type, found by id, key or tag.
 */
public interface PluginRepository<T extends PluginEntity> {

    String getEntityType();

    T save(T entity);

    T get(int id);

    T delete(int id);

    T deleteByKey(String key);

    int count();

    /**
     * Counts only the rows whose tag matches the pattern.
     */
    int count(String tagPattern);

    List<T> getAll();

    /**
     * Limit and offset page through the rows.
     */
    List<T> getAll(int limit, int offset);

    int deleteAll();

    T getByKey(String key);

    /**
     * Returns the models it removed.
     */
    List<T> deleteByTag(String tag);

    List<T> getByTag(String tag);

    List<T> getByTag(String tag, int limit, int offset);

    /**
     * Like count(String), this matches a pattern rather than an exact tag.
     */
    List<T> getByTagLike(String tagPattern, int limit, int offset);

    /**
     * Only a cached repository holds anything to clear.
     */
    default void invalidateCache() {
    }
}
