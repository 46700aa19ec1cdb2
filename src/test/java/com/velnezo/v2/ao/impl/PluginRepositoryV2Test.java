/*
 * Exercises TestRepositoryV2 with three model types stored side by side: survey settings,
 * statistics metadata and rule data. The test covers saving and updating by id, lookups by id,
 * key, tag and tag pattern, paging, counting, rejection of duplicate keys, and each delete
 * variant. Queries are shown to be limited to one model type at a time.
 */
package com.velnezo.v2.ao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.velnezo.TestRepositoryV2;
import com.velnezo.TestSetting;
import com.velnezo.model.SurveySettings;
import com.velnezo.service.OperationListener.OperationType;
import com.velnezo.statistics.model.RuleData;
import com.velnezo.statistics.model.StatisticsMetaData;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class PluginRepositoryV2Test {

    private final TestRepositoryV2 repository = new TestRepositoryV2();

    /**
     * Builds a rule; the checks below show its key is made of configuration type, rule type and
     * action, and its tag is the configuration type.
     */
    private static RuleData rule(String configurationType, String ruleType, OperationType action, int amount) {
        RuleData ruleData = new RuleData();
        ruleData.setConfigurationType(configurationType);
        ruleData.setRuleType(ruleType);
        ruleData.setAction(action);
        ruleData.setAmount(amount);
        return ruleData;
    }

    /**
     * Reduces rules to "ruleType:amount" so results compare as ordered lists.
     */
    private static List<String> rules(List<RuleData> rules) {
        return rules.stream().map(rule -> rule.getRuleType() + ":" + rule.getAmount()).collect(Collectors.toList());
    }

    @Test
    void storesModelsThroughTheirConverters() {
        SurveySettings settings = new SurveySettings();
        settings.setSubmissionPeriod(10L);
        SurveySettings saved = repository.save(settings);
        saved.setEvaluationCancellationPeriod(3L);
        // Saving a model that already has an id updates its row, so the count below stays at 1.
        repository.save(saved);
        StatisticsMetaData metaData = repository.save(new StatisticsMetaData());
        RuleData created = repository.save(rule("REPORT", "daily", OperationType.NEW, 2));
        repository.save(rule("REPORT", "weekly", OperationType.NEW, 1));
        repository.save(rule("REPORT", "daily", OperationType.DELETE, 1));
        repository.save(rule("ALERT", "daily", OperationType.NEW, 5));

        assertEquals(1, repository.count(SurveySettings.class));
        SurveySettings read = repository.get(saved.getId(), SurveySettings.class);
        assertEquals(10L, read.getSubmissionPeriod());
        assertEquals(3L, read.getEvaluationCancellationPeriod());
        // Statistics metadata is found under its TYPE constant as key.
        assertEquals(metaData.getTenantId(), repository.getByKey(StatisticsMetaData.TYPE, StatisticsMetaData.class).getTenantId());
        // A settings id read as RuleData gives null, since lookups are limited to the requested
        // type.
        assertNull(repository.get(saved.getId(), RuleData.class));

        // getAll returns rules in insertion order.
        assertEquals(List.of("daily:2", "weekly:1", "daily:1", "daily:5"), rules(repository.getAll(RuleData.class)));
        // Limit 2, offset 1: the first rule, daily:2, is skipped and the next two are returned.
        assertEquals(List.of("weekly:1", "daily:1"), rules(repository.getAll(2, 1, RuleData.class)));
        assertEquals(List.of("daily:2", "weekly:1", "daily:1"), rules(repository.getByTag("REPORT", RuleData.class)));
        // The tag pattern uses % as a wildcard, so AL% matches only the ALERT rule.
        assertEquals(List.of("daily:5"), rules(repository.getByTagLike("AL%", 10, 0, RuleData.class)));
        // REP% counts the three REPORT rules.
        assertEquals(3, repository.count("REP%", RuleData.class));

        created.setAmount(7);
        assertEquals(7, repository.save(created).getAmount());
        // REPORT:weekly:NEW is that rule's key.
        RuleData taken = repository.getByKey("REPORT:weekly:NEW", RuleData.class);
        taken.setRuleType("daily");
        // Renaming weekly to daily would clash with the key REPORT:daily:NEW already held by
        // created.
        assertThrows(RuntimeException.class, () -> repository.save(taken));
        assertThrows(RuntimeException.class, () -> repository.save(rule("REPORT", "daily", OperationType.NEW, 1)));
        // A TestSetting with null fields is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> repository.save(new TestSetting("a", null, null)));

        // delete returns the removed model, with the amount of 7 set before.
        assertEquals(7, repository.delete(created.getId(), RuleData.class).getAmount());
        assertEquals(1, repository.deleteByKey("REPORT:weekly:NEW", RuleData.class).getAmount());
        // Tag deletes return a count; only the ALERT rule matches.
        assertEquals(1, repository.deleteByTag("ALERT", RuleData.class));
        // Only REPORT:daily:DELETE is left, so one rule is removed; the metadata of the other type
        // stays, as the last line checks.
        assertEquals(1, repository.deleteAll(RuleData.class));
        assertEquals(0, repository.count(RuleData.class));
        assertEquals(1, repository.count(StatisticsMetaData.class));
    }
}
