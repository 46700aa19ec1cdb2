package com.velnezo.ao;

import com.velnezo.ao.entity.ScheduledEntity;

import java.util.Date;
import java.util.List;

/**
 * A repository of scheduled configurations, found by the time they are due.
 */
public interface ScheduledPluginRepository<T extends ScheduledEntity> extends PluginRepository<T> {

    /**
     * Configurations due at the given hour and minute on that date.
     */
    List<T> getByDateAndTime(Date date, int hour, int minute);

    /**
     * The same lookup, with the day given as a number.
     */
    List<T> getByDateAndTime(int day, int hour, int minute);
}
