/*
 * Scheduled report configuration for repository tests, adding a tag and a list of source keys,
 * with a plain BaseDestination and the fixed type TEST_REPORT.
 */
package com.velnezo;

import com.velnezo.model.AbstractScheduledReportConfiguration;
import com.velnezo.model.BaseDestination;
import com.velnezo.model.ConfigurationLevel;
import com.velnezo.model.Delivery;
import com.velnezo.model.Source;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A caller's minimal scheduled report configuration.
 */
@Getter
@Setter
@NoArgsConstructor
public class TestReport extends AbstractScheduledReportConfiguration<BaseDestination, Source, ConfigurationLevel> {
    private String tag;
    private List<String> sourceKeys = new ArrayList<>();

    /**
     * The delivery is set through the inherited setter so the schedule is in place before the
     * report is saved.
     */
    public TestReport(String tag, Delivery delivery) {
        this.tag = tag;
        setDelivery(delivery);
    }

    @Override
    protected BaseDestination createDestination() {
        return new BaseDestination();
    }

    @Override
    public String getType() {
        return "TEST_REPORT";
    }
}
