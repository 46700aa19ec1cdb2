/*
 * Pairs an interval count with a time unit and converts them into a Joda Period. Jackson binds
 * interval and timeUnit but ignores the derived period property. A new instance defaults to days
 * with a zero interval, which isSet treats as unset.
 */
package com.velnezo.model;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.joda.time.DurationFieldType;
import org.joda.time.Period;

@AllArgsConstructor
@NoArgsConstructor
@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true, value = {"period"})
@Getter
@Setter
@ToString(callSuper = true)
public class TimePeriod {
    // Each unit carries its matching Joda duration field type, although getPeriod switches on the
    // unit itself.
    public enum TimeUnit {
        YEAR(DurationFieldType.years()),
        MONTH(DurationFieldType.months()),
        WEEK(DurationFieldType.weeks()),
        DAY(DurationFieldType.days()),
        HOUR(DurationFieldType.hours()),
        MINUTE(DurationFieldType.minutes());

        private final DurationFieldType durationFieldType;

        TimeUnit(DurationFieldType durationFieldType) {
            this.durationFieldType = durationFieldType;
        }

        public DurationFieldType getDurationFieldType() {
            return durationFieldType;
        }
    }

    private static final int DAYS_IN_WEEK = 7;

    private int interval;
    private TimeUnit timeUnit = TimeUnit.DAY;

    public Period getPeriod() {
        if (timeUnit == null) {
            throw new IllegalArgumentException("Time unit is not set");
        }
        switch (timeUnit) {
            case MINUTE:
                return Period.minutes(interval);
            case HOUR:
                return Period.hours(interval);
            case DAY:
                return Period.days(interval);
            case WEEK:
                // Weeks are expressed as days, so an interval of 3 yields a 21-day period rather
                // than a weeks field.
                return Period.days(interval * DAYS_IN_WEEK);
            case MONTH:
                return Period.months(interval);
            case YEAR:
                return Period.years(interval);
            default:
                throw new IllegalArgumentException("Unknown time unit: " + timeUnit);
        }
    }

    public boolean isSet() {
        // A zero or negative interval counts as not set, and so does a null unit, which would make
        // getPeriod throw.
        return interval > 0 && timeUnit != null;
    }
}
