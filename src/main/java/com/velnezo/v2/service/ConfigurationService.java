package com.velnezo.v2.service;

import com.velnezo.v2.model.IdModel;

import java.util.List;

/**
 * Configuration CRUD with the current user's rights checked.
 */
public interface ConfigurationService<T extends IdModel> {

    /**
     * A model with a null id is stored as a new one.
     */
    T save(T target);

    T get(int id);

    T delete(int id);

    List<T> getAll();

    List<T> getByTag(String tag, String level);
}
