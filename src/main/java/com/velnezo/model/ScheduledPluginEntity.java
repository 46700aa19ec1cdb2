package com.velnezo.model;

import com.velnezo.ao.entity.ScheduledEntity;

/**
 * A configuration that is delivered on a schedule.
 */
public interface ScheduledPluginEntity extends ScheduledEntity {
}
