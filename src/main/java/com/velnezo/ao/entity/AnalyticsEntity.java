package com.velnezo.ao.entity;

import net.java.ao.Entity;

/**
 * An analytics row.
 */
public interface AnalyticsEntity extends Entity, PersistenceEntity {
}
