package com.velnezo.v2.model;

/**
 * A model that carries the id of its stored row.
 */
public interface IdModel {
    /**
     * Null until stored; BasePersistenceEntity turns null into 0, a new row.
     */
    Integer getId();

    void setId(Integer id);
}
