/*
 * JSON payload that bundles tenant details, installation dates and per-feature rule statistics for
 * one reporting period. Each instance gets a random UUID id at construction and version 1.0 by
 * default; Jackson uses the no-argument constructor, so an id present in incoming JSON replaces
 * the generated one through the setter.
 */
package com.velnezo.statistics.model;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.commons.collections4.MapUtils;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Getter
@Setter
@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
public class StatisticsMessage {
    private String id;
    private String version = "1.0";
    private Tenant tenant;
    private InstallationData installationData;
    private StatisticsData data;

    public StatisticsMessage() {
        id = UUID.randomUUID().toString();
    }

    @Getter
    @Setter
    @JsonAutoDetect
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class StatisticsData {
        private Period period;
        /**
         * LinkedHashMap keeps features in insertion order, so serialized output lists them in the
         * order they were added.
         */
        private Map<String, Rules> features = new LinkedHashMap<>();
    }

    @Getter
    @Setter
    @JsonAutoDetect
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class InstallationData {
        private Date installedOn;
        private Date enabledOn;
    }

    @Getter
    @Setter
    @JsonAutoDetect
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Period {
        private Date from;
        private Date to;
    }

    @Getter
    @Setter
    @JsonAutoDetect
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Rules {
        private int total;
        private Map<String, Object> propertyStatistics;
        private Map<String, RulesStatistics> created;
        private Map<String, RulesStatistics> updated;
        private Map<String, RulesStatistics> deleted;

        /**
         * True only when total is 0 and created, updated and deleted are each null or empty;
         * propertyStatistics is not checked, so a Rules holding only property statistics still
         * counts as empty.
         */
        public boolean isEmpty() {
            return total == 0
                    && MapUtils.isEmpty(created)
                    && MapUtils.isEmpty(updated)
                    && MapUtils.isEmpty(deleted);
        }
    }

    @Getter
    @Setter
    @JsonAutoDetect
    @JsonIgnoreProperties(ignoreUnknown = true)
    @NoArgsConstructor
    public static class RulesStatistics {
        private int amount;
        private Map<String, Object> propertyStatistics = new HashMap<>();

        /**
         * Copies the amount and shares the RuleData property map itself rather than copying it.
         */
        public RulesStatistics(RuleData ruleData) {
            this.amount = ruleData.getAmount();
            propertyStatistics = ruleData.getPropertyStatistics();
        }
    }
}
