package com.velnezo.ao.entity;

import java.util.Date;

/**
 * A model stored by a plugin repository: its id, key and tag become the row's columns.
 */
public interface PluginEntity {

    Integer getId();

    void setId(Integer id);

    String getKey();

    /**
     * A model that does not override this stores a null tag.
     */
    default String getTag() {
        return null;
    }

    void setLastModified(Date lastModified);
}
