/*
 * Active Objects row for one audit record: which entity type and id changed, the operation, when
 * and by whom, plus content of unlimited length.
 */
package com.velnezo.ao.entity;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.schema.StringLength;

/**
 * A configuration audit row.
 */
public interface AuditEntity extends Entity {

    String getEntity();

    void setEntity(String entity);

    int getEntityId();

    void setEntityId(int entityId);

    String getOperationType();

    void setOperationType(String operationType);

    Date getLastModified();

    void setLastModified(Date lastModified);

    String getUser();

    void setUser(String user);

    @StringLength(StringLength.UNLIMITED)
    String getContent();

    @StringLength(StringLength.UNLIMITED)
    void setContent(String content);
}
