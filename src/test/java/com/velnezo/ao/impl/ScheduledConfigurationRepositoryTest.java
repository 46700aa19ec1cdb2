/*
 * Checks that the scheduled report repository finds enabled reports by their delivery time. A
 * weekly report matches its day and time, and a working-day report matches days 2 and 3. A weekly
 * report with a date is found only by that date, and a disabled report never matches. A changed
 * hour takes effect on the next save, and tag lookup matches whole comma-separated entries only.
 */
package com.velnezo.ao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.velnezo.TestReport;
import com.velnezo.ao.entity.ReportEntity;
import com.velnezo.model.AbstractScheduledReportConfiguration.DeliveryFrequency;
import com.velnezo.model.Delivery;
import com.velnezo.util.DayTimeUtil;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ScheduledConfigurationRepositoryTest {

    static class ReportRepository extends AbstractScheduledConfigurationRepository<TestReport> {
        ReportRepository(ActiveObjects activeObjects) {
            super(activeObjects, new TransactionTemplate());
        }
    }

    private final ReportRepository repository = new ReportRepository(new ActiveObjects(ReportEntity.class));

    private static Delivery onSchedule(DeliveryFrequency frequency, String date) {
        // Every schedule is day 3 at 9:30 with user and server zones both UTC, so no zone shift
        // moves the time.
        return Delivery.builder().deliverOnSchedule(true).frequency(frequency).day(3).date(date).hour(9).minute(30)
                .userTimeZone("UTC").serverTimeZone("UTC").checkHoursPeriod(Delivery.DEFAULT_HOURS_PERIOD).build();
    }

    private static List<String> tags(List<TestReport> reports) {
        return reports.stream().map(TestReport::getTag).collect(Collectors.toList());
    }

    @Test
    void findsEnabledReportsByTheTimeTheirDeliveryGives() {
        Date today = new Date();
        // Today in the date format the delivery uses, so the dated report falls due today.
        String date = DayTimeUtil.DATE_FORMAT.format(today);
        TestReport weekly = repository.save(new TestReport("weekly,team", onSchedule(DeliveryFrequency.WEEKLY, null)));
        repository.save(new TestReport("dated", onSchedule(DeliveryFrequency.WEEKLY, date)));
        repository.save(new TestReport("working", onSchedule(DeliveryFrequency.WORKING_DAY, null)));
        TestReport disabled = new TestReport("disabled", onSchedule(DeliveryFrequency.DAILY, null));
        disabled.setEnabled(false);
        repository.save(disabled);

        // Day 3 is written as WED, with hour and minute each between bars.
        assertEquals("WED-|9|:|30|", weekly.getReportTime());
        assertEquals(List.of("weekly,team", "working"), tags(repository.getByDateAndTime(3, 9, 30)));
        assertEquals(List.of("working"), tags(repository.getByDateAndTime(2, 9, 30)));
        // At 9:45 nothing matches: the minute has to be equal.
        assertEquals(List.of(), tags(repository.getByDateAndTime(3, 9, 45)));
        assertEquals(List.of("dated"), tags(repository.getByDateAndTime(today, 9, 30)));

        // After this resave the report is found at 10:30.
        weekly.getDelivery().setHour(10);
        repository.save(weekly);
        assertEquals(List.of("weekly,team"), tags(repository.getByDateAndTime(3, 10, 30)));
        // team is one entry of weekly,team; tea is only a prefix, so it finds nothing.
        assertEquals(List.of("weekly,team"), tags(repository.getByTag("team")));
        assertEquals(List.of(), tags(repository.getByTag("tea")));
    }
}
