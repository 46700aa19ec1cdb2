/*
 * Builds the stored row of the statistics metadata; its type, key and tag are all the metadata
 * type constant, so every save of metadata carries the same key.
 */
package com.velnezo.statistics.ao.converter;

import com.velnezo.statistics.model.StatisticsMetaData;
import com.velnezo.v2.ao.PersistentConverter;
import com.velnezo.v2.model.BasePersistenceEntity;

/**
 * The one statistics metadata row.
 */
public class StatisticsMetaDataConverter implements PersistentConverter<BasePersistenceEntity, StatisticsMetaData> {

    @Override
    public BasePersistenceEntity convertToAo(StatisticsMetaData metaData) {
        return new BasePersistenceEntity(metaData, StatisticsMetaData.TYPE, StatisticsMetaData.TYPE, StatisticsMetaData.TYPE);
    }
}
