/*
 * Turns a delivery's schedule into "days-time" text of the form DAYS-|h|:|m| and offers smaller
 * helpers that build the same format. getReportTime takes the delivery's hour and minute in the
 * user zone and converts them into the server zone through getZoneDateTime. It then shifts any
 * named weekday or date by the number of days that conversion crossed. Weekday names come from the
 * Day enum, which numbers Monday 1 to Sunday 7, and CALENDAR_DAYS_MAP maps java.util.Calendar
 * constants onto those numbers. The class keeps no mutable state; its only shared value is the
 * thread-safe date formatter.
 */
package com.velnezo.util;

import com.google.common.collect.ImmutableMap;
import com.velnezo.model.Delivery;

import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDate;

@Slf4j
public class DayTimeUtil {

    /**
     * Shared by every caller; FastDateFormat is thread-safe, so concurrent format calls do not
     * interfere.
     */
    public static final FastDateFormat DATE_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd");

    /**
     * Calendar numbers the week from SUNDAY as 1 to SATURDAY as 7. This map renumbers it so that
     * Monday is 1 and Sunday is 7, the numbering Day uses.
     */
    private static final Map<Integer, Integer> CALENDAR_DAYS_MAP = ImmutableMap.<Integer, Integer>builder()
        .put(Calendar.MONDAY, 1)
        .put(Calendar.TUESDAY, 2)
        .put(Calendar.WEDNESDAY, 3)
        .put(Calendar.THURSDAY, 4)
        .put(Calendar.FRIDAY, 5)
        .put(Calendar.SATURDAY, 6)
        .put(Calendar.SUNDAY, 7)
        .build();

    /**
     * No instances are made; every member is static.
     */
    private DayTimeUtil() {
    }

    /**
     * Rounds down to a quarter hour by integer division: 37 / 15 = 2, and 2 times 15 gives 30.
     * Negative input truncates toward zero, so -7 gives 0.
     */
    public static int adjustMinute(int minute) {
        return minute / 15 * 15;
    }

    /**
     * Converts a Calendar day constant into a Day: Calendar.SUNDAY (1) maps to 7 and so to SUNDAY.
     * A value outside the map throws.
     */
    public static Day getDay(int calendarDay) {
        Integer day = CALENDAR_DAYS_MAP.get(calendarDay);
        if (day == null) {
            throw new RuntimeException("Unknown day: " + calendarDay);
        }
        return Day.getDay(day);
    }

    /**
     * Each number is wrapped in pipes with no padding, so (9, 5) gives "|9|:|5|".
     */
    public static String getTime(int hour, int minute) {
        return String.format("|%s|:|%s|", hour, minute);
    }

    /**
     * Takes a Day number from 1 to 7 and wraps each token in % signs: (1, 9, 30) gives
     * "%MON%-%|9|%:%|30|%". A day outside 1 to 7 makes Day.getDay throw.
     */
    public static String getDateTimePattern(int day, int hour, int minute) {
        Day weekDay = Day.getDay(day);
        return formatReportTime("%" + weekDay.getAbbreviation() + "%", "%|" + hour + "|%:%|" + minute + "|%");
    }

    /**
     * Same shape, but the day part is the date formatted as yyyy-MM-dd and is not wrapped in %
     * signs.
     */
    public static String getDateTimePattern(Date date, int hour, int minute) {
        return formatReportTime(DATE_FORMAT.format(date), "%|" + hour + "|%:%|" + minute + "|%");
    }

    protected static String formatReportTime(String days, String time) {
        return String.format("%s-%s", days, time);
    }

    /**
     * Builds a "days-time" string such as "MON,TUE-|9|:|30|". Hour and minute come from the
     * delivery's time converted from the user zone into the server zone; a scheduled day or date
     * moves with that conversion when it crosses midnight.
     */
    public static String getReportTime(Delivery delivery) {
        String time = "";
        String days = "";
        // The instant today at the delivery's hour and minute in the user zone, expressed in the
        // server zone; hour, minute and dayShift all come from it.
        DateTime zonedDateTime = getZoneDateTime(delivery);
        // Example: the user zone is three hours ahead of the server zone and the delivery time is
        // 01:00, which becomes 22:00 on the previous day on the server. dayShift is then -1, and a
        // weekly Tuesday delivery is reported as MON-|22|:|0|.
        int hour = zonedDateTime.getHourOfDay();
        int minute = zonedDateTime.getMinuteOfHour();
        // Days the conversion into the server zone moved the time across midnight: -1, 0 or 1.
        int dayShift = Days.daysBetween(zonedDateTime.withZone(DateTimeZone.forID(delivery.getUserTimeZone())).toLocalDate(),
            zonedDateTime.toLocalDate()).getDays();

        if (delivery.isDeliverOnSchedule()) {
            log.debug("Deliver on schedule {}", delivery);
            time = getTime(hour, minute);
            if (StringUtils.isNotBlank(delivery.getDate())) {
                // A fixed ISO date is parsed and moved by dayShift, so it names the day on which
                // the server-side time falls.
                days = LocalDate.parse(delivery.getDate()).plusDays(dayShift).toString();
            } else {
                switch (delivery.getFrequency()) {
                    case WORKING_DAY:
                        // Each working day moves by dayShift, so with -1 the list becomes
                        // SUN,MON,TUE,WED,THU.
                        days = Stream.of(Day.MONDAY, Day.TUESDAY, Day.WEDNESDAY, Day.THURSDAY, Day.FRIDAY)
                            .map(day -> day.plusDays(dayShift))
                            .map(Day::getAbbreviation)
                            .collect(Collectors.joining(","));
                        break;
                    case WEEKLY:
                        days = Objects.requireNonNull(Day.getDay(delivery.getDay())).plusDays(dayShift).getAbbreviation();
                        break;
                    case DAILY:
                        // All seven days are listed, so no shift is needed.
                        days = Stream.of(Day.values())
                            .map(Day::getAbbreviation)
                            .collect(Collectors.joining(","));
                        break;
                    case SCHEDULED:
                        // The day part is the next run date, which is worked out from the current
                        // time and not from dayShift.
                        days = getNextExecutionDate(delivery);
                        break;
                    default:
                        throw new RuntimeException("Unknown frequency: " + delivery.getFrequency());
                }
            }
        } else {
            String hoursPattern;
            String minutePattern;
            // Without a schedule the time part lists several hours instead of one time: either
            // every quarter of every hour, or the check hours starting at the converted hour.
            if (delivery.isRunEveryTime()) {
                // Hours 0 to 23 joined with pipes give "|0|1|...|23|:|0|15|30|45|".
                hoursPattern = IntStream.rangeClosed(0, 23).mapToObj(String::valueOf).collect(Collectors.joining("|"));
                minutePattern = "|0|15|30|45|";
                time = "|" + hoursPattern + "|:" + minutePattern;
            } else {
                time = getPeriodicalHours(hour, delivery.getCheckHoursPeriod());
            }

            // The day list in this branch is not moved by dayShift.
            if (delivery.isRunOnWeekends()) {
                days = Stream.of(Day.values())
                    .map(Day::getAbbreviation)
                    .collect(Collectors.joining(","));
            } else {
                days = Stream.of(Day.MONDAY, Day.TUESDAY, Day.WEDNESDAY, Day.THURSDAY, Day.FRIDAY)
                    .map(Day::getAbbreviation)
                    .collect(Collectors.joining(","));
            }
        }

        log.debug("Report time: {}-{}", days, time);
        return formatReportTime(days, time);
    }

    /**
     * Returns today's date while the delivery's hour and minute (each 0 when null) are still ahead
     * of now at minute resolution. Once that time has passed, or falls in the current minute, it
     * returns the date of now plus the delivery's time period. Example: at 10:00 with a 09:00
     * schedule and a one-day period, tomorrow's date is returned. Both times are in the JVM
     * default zone.
     */
    public static String getNextExecutionDate(Delivery delivery) {
        DateTime now = new DateTime();
        DateTime scheduledTime = now.withHourOfDay(Optional.ofNullable(delivery.getHour()).orElse(0))
            .withMinuteOfHour(Optional.ofNullable(delivery.getMinute()).orElse(0));
        if (now.isAfter(scheduledTime) ||
            now.withSecondOfMinute(0).withMillisOfSecond(0)
                .equals(scheduledTime.withSecondOfMinute(0).withMillisOfSecond(0))) {  //period started or starts now
            scheduledTime = now.plus(delivery.getTimePeriod().getPeriod());
        }
        return DATE_FORMAT.format(scheduledTime.toDate());
    }

    /**
     * A null user or server zone falls back to the JVM default zone. Today's date in the user zone
     * and the current seconds and milliseconds are kept; only hour and minute are replaced before
     * the instant is re-expressed in the server zone.
     */
    private static DateTime getZoneDateTime(Delivery delivery) {
        String userTimeZone = delivery.getUserTimeZone() == null ? ZoneId.systemDefault().getId()
            : delivery.getUserTimeZone();
        String serverTimeZone = delivery.getServerTimeZone() == null ? ZoneId.systemDefault().getId()
            : delivery.getServerTimeZone();
        return new DateTime()
            .withZone(DateTimeZone.forID(userTimeZone))
            .withHourOfDay(delivery.getHour())
            .withMinuteOfHour(delivery.getMinute())
            .toDateTime(DateTimeZone.forID(serverTimeZone));
    }

    /**
     * Lists the whole hours at which a check runs every checkPeriod hours from startHour, wrapping
     * past midnight. The count is 24 / checkPeriod rounded up, and a period of 0 or less yields
     * the start hour alone. Example: start 9 and period 5 give 5 checks at 9, 14, 19, 0 and 5, so
     * the result is "|9|14|19|0|5|:|0|".
     */
    private static String getPeriodicalHours(int startHour, int checkPeriod) {
        int checksCount = 1;
        if (checkPeriod > 0) {
            checksCount = 24 / checkPeriod + (24 % checkPeriod == 0 ? 0 : 1);
        }

        // A linked set keeps the hours in the order they were generated.
        Set<Integer> hours = new LinkedHashSet<>();
        for (int i = 0; i < checksCount; i++) {
            hours.add(((startHour + checkPeriod * i) % 24));
        }

        String hoursPattern = hours.stream().map(String::valueOf).collect(Collectors.joining("|"));
        return "|" + hoursPattern + "|:|0|";
    }

    @Getter
    public enum Day {
        MONDAY(1, "MON"),
        TUESDAY(2, "TUE"),
        WEDNESDAY(3, "WED"),
        THURSDAY(4, "THU"),
        FRIDAY(5, "FRI"),
        SATURDAY(6, "SAT"),
        SUNDAY(7, "SUN");

        private final int number;
        private final String abbreviation;

        Day(int number, String abbreviation) {
            this.number = number;
            this.abbreviation = abbreviation;
        }

        /**
         * Linear search by number; anything outside 1 to 7 throws.
         */
        public static Day getDay(int day) {
            for (Day value : values()) {
                if (day == value.getNumber()) {
                    return value;
                }
            }
            throw new RuntimeException("Can't find day by number: " + day);
        }

        /**
         * The day the given number of days after this one, wrapping around the week.
         */
        public Day plusDays(int days) {
            // floorMod keeps the index in 0 to 6 even for negative shifts: MONDAY.plusDays(-1)
            // gives floorMod(-1, 7) = 6, plus 1 is 7, which is SUNDAY.
            return getDay(Math.floorMod(number - 1 + days, 7) + 1);
        }
    }
}
