/*
 * Builds usage statistics from stored RuleData rows and posts them as JSON. generateMessage reads
 * the stored metadata for the tenant id and the period start. It then groups each row by
 * configuration type into created, updated or deleted maps keyed by rule type, summing amounts
 * into the group total. sendStatistics posts that message to statisticsUrl. Only after a reply
 * below 300 does it record the send time as the next period start and delete all rule rows, so
 * each message covers what was counted since the previous successful send.
 */
package com.velnezo.statistics.service;

import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.ApplicationProperties;
import com.velnezo.component.SendPayloadTask;
import com.velnezo.license.LicenseInfoProvider;
import com.velnezo.statistics.model.RuleData;
import com.velnezo.statistics.model.StatisticsMessage;
import com.velnezo.statistics.model.StatisticsMetaData;
import com.velnezo.statistics.model.Tenant;
import com.velnezo.util.ConnectorUtil;
import com.velnezo.v2.ao.PluginRepository;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Setter;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpStatus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The app's usage statistics: the stored rule counts by configuration type, sent to the statistics endpoint.
 */
@Slf4j
@Component
public class StatisticsService {

    private final PluginRepository pluginRepository;
    private final ApplicationProperties applicationProperties;
    private final LicenseInfoProvider licenseInfoProvider;

    /**
     * Where statistics are sent; while the app gives none, sending is disabled.
     */
    @Setter
    private String statisticsUrl;

    /**
     * ApplicationProperties is imported from the host application through ComponentImport and
     * supplies the host platform id and version for the tenant.
     */
    @Autowired
    public StatisticsService(PluginRepository pluginRepository,
                             @ComponentImport ApplicationProperties applicationProperties,
                             LicenseInfoProvider licenseInfoProvider) {
        this.pluginRepository = pluginRepository;
        this.applicationProperties = applicationProperties;
        this.licenseInfoProvider = licenseInfoProvider;
    }

    public StatisticsMessage generateMessage() {
        StatisticsMetaData metaData = getMetaData();
        Tenant tenant = new Tenant();
        tenant.setId(metaData.getTenantId());
        tenant.setHostApp(applicationProperties.getPlatformId());
        tenant.setHostAppVersion(applicationProperties.getVersion());
        tenant.setApp(licenseInfoProvider.getPluginKey());

        // The period runs from the last recorded send date to the moment the message is built.
        StatisticsMessage.Period period = new StatisticsMessage.Period();
        period.setFrom(metaData.getLastSendDate());
        period.setTo(new Date());
        StatisticsMessage.StatisticsData data = new StatisticsMessage.StatisticsData();
        data.setPeriod(period);
        for (RuleData ruleData : pluginRepository.getAll(RuleData.class)) {
            StatisticsMessage.Rules rules = data.getFeatures()
                    .computeIfAbsent(ruleData.getConfigurationType(), type -> new StatisticsMessage.Rules());
            // put replaces an earlier entry with the same rule type under the same action, while
            // the total adds every row's amount; for configuration type X, a NEW row of rule A
            // with amount 3 and a DELETE row of rule A with amount 4 give created {A}, deleted {A}
            // and total 7.
            getStatistics(rules, ruleData).put(ruleData.getRuleType(), new StatisticsMessage.RulesStatistics(ruleData));
            rules.setTotal(rules.getTotal() + ruleData.getAmount());
        }

        StatisticsMessage message = new StatisticsMessage();
        message.setTenant(tenant);
        message.setData(data);
        return message;
    }

    /**
     * The rule statistics of the rule's action, keyed by rule type.
     */
    private Map<String, StatisticsMessage.RulesStatistics> getStatistics(StatisticsMessage.Rules rules, RuleData ruleData) {
        // Any action other than NEW and UPDATE, such as DELETE, lands in the deleted map. Each map
        // is created only when its first row arrives, so an action with no rows stays null, and
        // the mapper used for sending leaves nulls out of the JSON.
        switch (ruleData.getAction()) {
            case NEW:
                if (rules.getCreated() == null) {
                    rules.setCreated(new LinkedHashMap<>());
                }
                return rules.getCreated();
            case UPDATE:
                if (rules.getUpdated() == null) {
                    rules.setUpdated(new LinkedHashMap<>());
                }
                return rules.getUpdated();
            default:
                if (rules.getDeleted() == null) {
                    rules.setDeleted(new LinkedHashMap<>());
                }
                return rules.getDeleted();
        }
    }

    /**
     * Removes every RuleData row of all configuration types; after a send this restarts the counts
     * from zero.
     */
    public void cleanUp() {
        int count = pluginRepository.deleteAll(RuleData.class);
        log.info("{} statistics rows deleted", count);
    }

    /**
     * Returns false while sending is disabled; a reply of 300 or more is an error.
     */
    @SneakyThrows
    public boolean sendStatistics() {
        if (StringUtils.isBlank(statisticsUrl)) {
            return false;
        }
        StatisticsMetaData metaData = getMetaData();
        String payload = ConnectorUtil.createObjectMapper().writeValueAsString(generateMessage());
        // Serialization and sending errors escape unchecked through SneakyThrows; a status of 300
        // or more throws before anything is recorded, so the next attempt sends the same counts
        // again.
        int status = new SendPayloadTask(payload, statisticsUrl).sendMessage(true, SendPayloadTask.Method.POST);
        if (status >= HttpStatus.SC_MULTIPLE_CHOICES) {
            throw new IllegalStateException("Statistics have not been sent, status: " + status);
        }
        // This Date is taken after the POST, no earlier than the period end in the message, and
        // becomes the next period's start.
        metaData.setLastSendDate(new Date());
        pluginRepository.save(metaData);
        cleanUp();
        return true;
    }

    /**
     * The stored metadata, created and stored the first time.
     */
    private StatisticsMetaData getMetaData() {
        // Only the first row returned is used; any later rows are ignored.
        return pluginRepository.getAll(StatisticsMetaData.class).stream().findFirst()
                .orElseGet(() -> pluginRepository.save(new StatisticsMetaData()));
    }
}
