/*
 * Holds a report delivery schedule as a Jackson-bound bean: Lombok supplies accessors, equality
 * and a builder, and unknown JSON properties are ignored. Both the builder and the no-arg
 * constructor start from a weekly frequency and a six-hour check period, and use the JVM's default
 * zone ID for both time zones.
 */
package com.velnezo.model;

import com.velnezo.model.AbstractScheduledReportConfiguration.DeliveryFrequency;

import java.time.ZoneId;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class  Delivery {
    public static final int DEFAULT_HOURS_PERIOD = 6;

    private Integer hour;

    private Integer minute;

    private int day;

    private String date;

    @Builder.Default
    private DeliveryFrequency frequency = DeliveryFrequency.WEEKLY;



    @Builder.Default
    private int checkHoursPeriod = DEFAULT_HOURS_PERIOD;

    private boolean runEveryTime;

    private boolean runOnWeekends;

    private boolean considerWeekends;

    private boolean deliverOnSchedule;

    private TimePeriod timePeriod;

    @Builder.Default
    private String userTimeZone = ZoneId.systemDefault().getId();

    @Builder.Default
    private String serverTimeZone = ZoneId.systemDefault().getId();

    // An unset hour is reported as 0
    public Integer getHour() {
        return hour == null ? 0 : hour;
    }

    // An unset minute is reported as 0
    public Integer getMinute() {
        return minute == null ? 0 : minute;
    }
}
