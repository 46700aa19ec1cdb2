/*
 * Keeps recent message audit entries in memory only, in a queue capped at the subclass limit that
 * drops the oldest entry when full. Entries are added only while message auditing is on in global
 * settings. Reads return copies, filtered through the subclass permission filter when asked.
 * Saving and the reads share this instance's lock.
 */
package com.velnezo.service.impl;

import com.google.common.collect.EvictingQueue;
import com.velnezo.model.AbstractGlobalSettings;
import com.velnezo.model.MessageAudit;
import com.velnezo.service.GlobalSettingsService;
import com.velnezo.service.MessageAuditService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractMessageAuditService implements MessageAuditService {

    private final GlobalSettingsService<? extends AbstractGlobalSettings> globalSettingsService;
    protected Queue<MessageAudit> cache;

    protected AbstractMessageAuditService(GlobalSettingsService<? extends AbstractGlobalSettings> globalSettingsService) {
        this.globalSettingsService = globalSettingsService;
        // getLimit is called during construction and fixes the capacity; for example with limit 3,
        // adding a fourth entry evicts the first.
        this.cache = EvictingQueue.create(getLimit());
    }

    @Override
    public synchronized MessageAudit save(MessageAudit entity) {

        boolean checkPermissions = false;

        // Settings are read without a permission check; when message auditing is off, the entity
        // is returned without a timestamp and is not stored.
        if (entity != null && globalSettingsService.get(checkPermissions).isAuditMessagesEnabled()) {
            entity.setLastModified(new Date());
            cache.add(entity);
        }

        return entity;
    }

    @Override
    public synchronized List<MessageAudit> getAll(boolean checkPermissions) {
        if (checkPermissions) {
            return filterByUserPermissions(cache);
        }
        return new ArrayList<>(cache);
    }

    @Override
    public synchronized List<MessageAudit> getByTag(String tag, boolean checkPermissions) {
        List<MessageAudit> result = null;
        // A blank tag returns every cached entry.
        if (StringUtils.isBlank(tag)) {
            result = new ArrayList<>(cache);
        } else {
            result = cache.stream().filter(messageAudit -> tag.equals(messageAudit.getTag()))
                    .collect(Collectors.toList());
        }
        if (checkPermissions) {
            return filterByUserPermissions(result);
        }
        return result;
    }

    @Override
    public int deleteAll(boolean checkPermissions) {
        if (checkPermissions) {
            hasUserAdminPermissions();
        }
        // The returned count is the number of entries before clearing.
        int count = cache.size();
        synchronized (this) {
            cache.clear();
        }
        return count;
    }

    protected abstract List<MessageAudit> filterByUserPermissions(Collection<MessageAudit> messages);

    protected abstract void hasUserAdminPermissions();

    protected abstract int getLimit();
}
