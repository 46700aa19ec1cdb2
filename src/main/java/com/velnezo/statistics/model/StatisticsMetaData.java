/*
 * Persisted record, stored as entity type META_DATA via StatisticsMetaDataConverter, that keeps a
 * tenant identifier and the date statistics were last sent.
 */
package com.velnezo.statistics.model;

import com.velnezo.statistics.ao.converter.StatisticsMetaDataConverter;
import com.velnezo.v2.ao.Persistence;
import com.velnezo.v2.model.IdModel;

import java.util.Date;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Getter
@Setter
@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
@Persistence(entityType = StatisticsMetaData.TYPE, converter = StatisticsMetaDataConverter.class)
public class StatisticsMetaData implements IdModel {
    public static final String TYPE = "META_DATA";
    private Integer id;
    /**
     * Every new instance draws a fresh random UUID, so the id stays stable only while a stored
     * instance is reused.
     */
    private String tenantId = UUID.randomUUID().toString();
    private Date lastSendDate;
}
