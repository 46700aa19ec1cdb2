package com.velnezo.ao.entity;

import net.java.ao.Entity;
import net.java.ao.schema.StringLength;

/**
 * A scheduled report configuration row, with the time it is due and whether it is enabled.
 */
public interface ReportEntity extends Entity, PersistenceEntity {

    String getType();

    void setType(String type);

    String getKey();

    void setKey(String key);

    String getTag();

    void setTag(String tag);

    String getReportTime();

    void setReportTime(String reportTime);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    @StringLength(StringLength.UNLIMITED)
    String getContent();

    @StringLength(StringLength.UNLIMITED)
    void setContent(String content);
}
