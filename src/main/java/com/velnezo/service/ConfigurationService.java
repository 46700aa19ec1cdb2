/*
 * CRUD over configurations of one model type. Each method's flag chooses whether the current
 * user's rights are checked; false skips the check.
 */
package com.velnezo.service;

import com.velnezo.ao.entity.PluginEntity;

import java.util.List;

/**
 * Configuration CRUD; with checkPermissions the current user's rights are checked.
 */
public interface ConfigurationService<T extends PluginEntity> {

    T save(T entity, boolean checkPermissions);

    T get(int id, boolean checkPermissions);

    T delete(int id, boolean checkPermissions);

    List<T> getAll(boolean checkPermissions);

    T getByKey(String key, boolean checkPermissions);

    List<T> getByTag(String tag, boolean checkPermissions);
}
