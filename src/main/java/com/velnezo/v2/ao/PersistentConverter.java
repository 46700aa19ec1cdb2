package com.velnezo.v2.ao;

import com.velnezo.ao.entity.PersistenceEntity;

/**
 * Makes the stored row of a model.
 */
public interface PersistentConverter<P extends PersistenceEntity, M> {
    /**
     * Returns the one row stored for the model on save.
     */
    P convertToAo(M model);
}
