/*
 * Stores scheduled models in ReportEntity rows, which carry REPORT_TIME and ENABLED columns
 * besides the base columns so due entries can be selected in SQL. createParams and updateParams
 * extend the base versions with these two columns. The two getByDateAndTime overloads find enabled
 * rows whose REPORT_TIME matches a pattern built by DayTimeUtil. getByTag treats TAG as a
 * comma-separated list. Most inherited operations are wrapped in another
 * transactionTemplate.execute around the base method, which opens its own as well.
 */
package com.velnezo.ao.impl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.velnezo.ao.ScheduledPluginRepository;
import com.velnezo.ao.entity.PluginEntity;
import com.velnezo.ao.entity.ReportEntity;
import com.velnezo.ao.entity.ScheduledEntity;
import com.velnezo.util.DayTimeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import net.java.ao.Query;

@Slf4j
public abstract class AbstractScheduledConfigurationRepository<T extends ScheduledEntity & PluginEntity> extends AbstractPluginRepository<T, ReportEntity>
        implements ScheduledPluginRepository<T> {

    /**
     * Hides the base class field of the same name; the constructor sets both to the same template.
     */
    protected TransactionTemplate transactionTemplate;

    public AbstractScheduledConfigurationRepository(ActiveObjects activeObjects, TransactionTemplate transactionTemplate) {
        super(activeObjects, ReportEntity.class, transactionTemplate);
        this.transactionTemplate = transactionTemplate;
    }

    @Override
    public T get(int id) {
        return transactionTemplate.execute(() -> super.get(id));
    }

    @Override
    public List<T> getAll() {
        return transactionTemplate.execute(super::getAll);
    }

    @Override
    public List<T> getByDateAndTime(final Date date, final int hour, final int minute) {
        return transactionTemplate.execute(() -> {
            log.debug("Get entities by date:{}, hour: {}, minute: {} , type: {}", date, hour, minute, entityType);

            // The pattern from DayTimeUtil is used as the LIKE operand for REPORT_TIME, and
            // ENABLED = true leaves out disabled entries.
            final String dateTimePattern = DayTimeUtil.getDateTimePattern(date, hour, minute);

            final List<ReportEntity> entities = Arrays.asList(activeObjects.find(ReportEntity.class, Query.select()
                    .where(
                            "TYPE = ? AND ENABLED = ? AND REPORT_TIME like ?",
                            entityType,
                            true,
                            dateTimePattern)));

            if (entities.isEmpty()) {
                log.debug("Entities with time {} is not found", dateTimePattern);
                return new ArrayList<>();
            } else {
                return entities.stream()
                        .map(this::convertValue)
                        .collect(Collectors.toList());
            }
        });
    }

    @Override
    public List<T> getByDateAndTime(final int day, final int hour, final int minute) {
        return transactionTemplate.execute(() -> {
            log.debug("Get entities by day:{}, hour: {}, minute: {} , type: {}", day, hour, minute, entityType);

            // Same query as the Date overload; only the way the pattern is built from the day
            // differs.
            final String dateTimePattern = DayTimeUtil.getDateTimePattern(day, hour, minute);

            final List<ReportEntity> entities = Arrays.asList(activeObjects.find(ReportEntity.class, Query.select()
                    .where(
                            "TYPE = ? AND ENABLED = ? AND REPORT_TIME like ?",
                            entityType,
                            true,
                            dateTimePattern)));

            if (entities.isEmpty()) {
                log.debug("Entities with time {} is not found", dateTimePattern);
                return new ArrayList<>();
            } else {
                return entities.stream()
                        .map(this::convertValue)
                        .collect(Collectors.toList());
            }
        });
    }

    @Override
    protected void updateParams(ReportEntity reportEntity, T entity) throws IOException {
        reportEntity.setKey(entity.getKey());
        reportEntity.setTag(entity.getTag());
        reportEntity.setReportTime(entity.getReportTime());
        reportEntity.setEnabled(entity.isEnabled());
        reportEntity.setContent(objectMapper.writeValueAsString(entity));
    }

    @Override
    protected Map<String, Object> createParams(T entity) throws IOException {
        Map<String, Object> params = new HashMap<>();
        params.put("TYPE", entityType);
        params.put("KEY", entity.getKey());
        params.put("TAG", entity.getTag());
        // The schedule columns are filled on create too, so a new entry can be found by
        // getByDateAndTime straight away.
        params.put("REPORT_TIME", entity.getReportTime());
        params.put("ENABLED", entity.isEnabled());
        params.put("CONTENT", objectMapper.writeValueAsString(entity));
        return params;
    }

    @Override
    public List<T> getByTag(final String tag) {
        log.debug("Get entities by tag: {} , type: {}", tag, entityType);

        return transactionTemplate.execute(() -> {
            // The LIKE pattern wraps the tag in %, so tag "a" finds rows tagged "a,b", "b,a" and
            // "ab"; the filter below keeps the first two, and a tag written as "b, a" is missed
            // because split does not trim.
            final List<ReportEntity> entities = Arrays.asList(activeObjects.find(ReportEntity.class, Query.select()
                    .where(
                            "TYPE = ? AND TAG LIKE ?",
                            entityType,
                            "%" + tag + "%")));

            if (entities.isEmpty()) {
                log.debug("Entities with tag {} is not found", tag);
                return new ArrayList<>();
            } else {
                // LIKE only narrows the candidates; the exact tag must be one of the comma-separated values
                return entities.stream()
                        .map(this::convertValue)
                        .filter(t -> Arrays.asList(t.getTag().split(",")).contains(tag))
                        .collect(Collectors.toList());

            }
        });
    }

    @Override
    public T save(T entity) {
        // The base save opens its own transaction inside this one; the outer call only adds a
        // wrapper around it.
        return transactionTemplate.execute(() -> super.save(entity));
    }

    @Override
    public T delete(int id) {
        return transactionTemplate.execute(() -> super.delete(id));
    }

    @Override
    public T deleteByKey(String key) {
        return transactionTemplate.execute(() -> super.deleteByKey(key));
    }

    @Override
    public int deleteAll() {
        return transactionTemplate.execute(super::deleteAll);
    }

    @Override
    public List<T> deleteByTag(String tag) {
        return transactionTemplate.execute(() -> super.deleteByTag(tag));
    }

    @Override
    public int count() {
        return transactionTemplate.execute(super::count);
    }

    @Override
    public T getByKey(String key) {
        return transactionTemplate.execute(() -> super.getByKey(key));
    }
}
