package com.velnezo.v2.ao;

import java.util.List;

/**
 * Storage of any model that has a {@link Persistence} converter; each call names the model class it reads.
 */
public interface PluginRepository {

    <T> T save(T target);

    <T> T get(int id, Class<T> clazz);

    <T> T delete(int id, Class<T> clazz);

    <T> T deleteByKey(String key, Class<T> clazz);

    <T> List<T> getAll(Class<T> clazz);

    <T> List<T> getAll(int limit, int offset, Class<T> clazz);

    <T> int deleteAll(Class<T> clazz);

    <T> int deleteByTag(String tag, Class<T> clazz);

    <T> List<T> getByTag(String tag, Class<T> clazz);

    <T> List<T> getByTag(String tag, int limit, int offset, Class<T> clazz);

    <T> List<T> getByTagLike(String tagPattern, int limit, int offset, Class<T> clazz);

    <T> int count(String tagPattern, Class<T> clazz);

    <T> T getByKey(String key, Class<T> clazz);

    <T> int count(Class<T> clazz);
}
