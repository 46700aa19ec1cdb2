package com.velnezo.ao.entity;

import net.java.ao.schema.Ignore;
import net.java.ao.schema.StringLength;

/**
 * A stored row: the model's type, key, tag and its JSON content.
 */
public interface PersistenceEntity {

    @Ignore
    int getID();

    String getKey();

    void setKey(String key);

    String getTag();

    void setTag(String tag);

    String getType();

    void setType(String type);

    /**
     * Unlimited length, so large JSON content fits.
     */
    @StringLength(StringLength.UNLIMITED)
    String getContent();

    @StringLength(StringLength.UNLIMITED)
    void setContent(String content);
}
