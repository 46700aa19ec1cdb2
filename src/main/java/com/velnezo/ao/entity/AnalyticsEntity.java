package com.velnezo.ao.entity;

import net.java.ao.Entity;
import net.java.ao.schema.StringLength;

/**
 * An analytics row.
 */
public interface AnalyticsEntity extends Entity, PersistenceEntity {

    String getType();

    void setType(String type);

    String getKey();

    void setKey(String key);

    String getTag();

    void setTag(String tag);

    @StringLength(StringLength.UNLIMITED)
    String getContent();

    @StringLength(StringLength.UNLIMITED)
    void setContent(String content);
}
