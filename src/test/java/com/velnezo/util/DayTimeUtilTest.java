package com.velnezo.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velnezo.model.AbstractScheduledReportConfiguration.DeliveryFrequency;
import com.velnezo.model.Delivery;
import com.velnezo.model.TimePeriod;

import java.util.Calendar;
import java.util.stream.IntStream;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;

class DayTimeUtilTest {

    /**
     * Both zones default to UTC, so the hour passes through unchanged unless a test overrides one
     * of them. The minute is fixed at 30.
     */
    private static Delivery.DeliveryBuilder delivery(int hour) {
        return Delivery.builder().hour(hour).minute(30).userTimeZone("UTC").serverTimeZone("UTC");
    }

    @Test
    void reportTimeOnScheduleFollowsTheFrequencyAndTheServerZone() {
        assertEquals("MON,TUE,WED,THU,FRI-|9|:|30|",
                DayTimeUtil.getReportTime(delivery(9).deliverOnSchedule(true).frequency(DeliveryFrequency.WORKING_DAY).build()));
        assertEquals("MON,TUE,WED,THU,FRI,SAT,SUN-|9|:|30|",
                DayTimeUtil.getReportTime(delivery(9).deliverOnSchedule(true).frequency(DeliveryFrequency.DAILY).build()));
        // Day 7 is Sunday. 10:00 in Tokyo (UTC+9) is 01:00 UTC on the same day.
        assertEquals("SUN-|1|:|30|",
                DayTimeUtil.getReportTime(delivery(10).deliverOnSchedule(true).day(7).userTimeZone("Asia/Tokyo").build()));
        // Day 1 is Monday. 08:00 Monday in Tokyo is 23:00 Sunday UTC, so the day moves back too.
        assertEquals("SUN-|23|:|30|",
                DayTimeUtil.getReportTime(delivery(8).deliverOnSchedule(true).day(1).userTimeZone("Asia/Tokyo").build()));
        // The server zone is Tokyo here. 23:00 UTC Mon–Fri is 08:00 the next day, so the days
        // shift to Tue–Sat.
        assertEquals("TUE,WED,THU,FRI,SAT-|8|:|30|", DayTimeUtil.getReportTime(delivery(23).deliverOnSchedule(true)
                .frequency(DeliveryFrequency.WORKING_DAY).serverTimeZone("Asia/Tokyo").build()));
        // A fixed date shifts with the hour: 2030-01-02 08:00 Tokyo becomes 2030-01-01 23:00 UTC.
        assertEquals("2030-01-01-|23|:|30|", DayTimeUtil.getReportTime(delivery(8).deliverOnSchedule(true)
                .date("2030-01-02").userTimeZone("Asia/Tokyo").build()));
        assertEquals("2030-01-02-|9|:|30|",
                DayTimeUtil.getReportTime(delivery(9).deliverOnSchedule(true).date("2030-01-02").build()));
        // Day numbers run from 1 to 7, so 8 is refused.
        assertThrows(RuntimeException.class, () -> DayTimeUtil.getReportTime(delivery(9).deliverOnSchedule(true).day(8).build()));

        Delivery scheduled = Delivery.builder().deliverOnSchedule(true).frequency(DeliveryFrequency.SCHEDULED)
                .hour(0).minute(0).timePeriod(new TimePeriod(2, TimePeriod.TimeUnit.DAY)).build();
        // A two-day period schedules the run two days from today at the given time.
        String inTwoDays = DayTimeUtil.DATE_FORMAT.format(new DateTime().plusDays(2).toDate());
        assertEquals(inTwoDays + "-|0|:|0|", DayTimeUtil.getReportTime(scheduled));
    }

    @Test
    void reportTimeOffScheduleRepeatsThroughTheDay() {
        // Off schedule, the check repeats every 6 hours from the start hour and wraps past
        // midnight: 22, 4, 10, 16. The minute becomes 0.
        assertEquals("MON,TUE,WED,THU,FRI-|22|4|10|16|:|0|",
                DayTimeUtil.getReportTime(delivery(22).build()));
        // With a 5-hour period, the offsets below 24 are 0, 5, 10, 15 and 20, giving 22, 3, 8, 13,
        // 18.
        assertEquals("MON,TUE,WED,THU,FRI,SAT,SUN-|22|3|8|13|18|:|0|",
                DayTimeUtil.getReportTime(delivery(22).checkHoursPeriod(5).runOnWeekends(true).build()));
        // A period of 0 yields the start hour alone.
        assertEquals("MON,TUE,WED,THU,FRI-|7|:|0|", DayTimeUtil.getReportTime(delivery(7).checkHoursPeriod(0).build()));
        String everyQuarter = DayTimeUtil.getReportTime(delivery(7).runEveryTime(true).build());
        assertEquals("MON,TUE,WED,THU,FRI-|0|1|2|3|4|5|6|7|8|9|10|11|12|13|14|15|16|17|18|19|20|21|22|23|:|0|15|30|45|",
                everyQuarter);
    }

    @Test
    void patternsMinutesAndDays() {
        // Each part of the pattern is wrapped in %, and day 7 maps to SUN.
        assertEquals("%SUN%-%|23|%:%|45|%", DayTimeUtil.getDateTimePattern(7, 23, 45));
        assertEquals("2030-01-02-%|0|%:%|15|%",
                DayTimeUtil.getDateTimePattern(new DateTime(2030, 1, 2, 12, 0).toDate(), 0, 15));
        assertThrows(RuntimeException.class, () -> DayTimeUtil.getDateTimePattern(0, 1, 1));
        // Patterns are built on several threads at once.
        assertTrue(IntStream.range(0, 20000).parallel().mapToObj(day -> new DateTime(2030, 1, 1, 12, 0).plusDays(day % 365))
                .allMatch(date -> DayTimeUtil.getDateTimePattern(date.toDate(), 0, 0).startsWith(date.toString("yyyy-MM-dd"))));
        // Minutes round down to the quarter hour: 14→0, 59→45.
        assertEquals(0, DayTimeUtil.adjustMinute(14));
        assertEquals(45, DayTimeUtil.adjustMinute(59));
        // getDay takes Calendar constants, not the 1–7 numbering above, so 0 is refused.
        assertEquals(DayTimeUtil.Day.SUNDAY, DayTimeUtil.getDay(Calendar.SUNDAY));
        assertEquals(DayTimeUtil.Day.MONDAY, DayTimeUtil.getDay(Calendar.MONDAY));
        assertThrows(RuntimeException.class, () -> DayTimeUtil.getDay(0));
    }
}
