/*
 * Declares saving, listing, tag lookup and bulk deletion of sent-message audit records, each read
 * and delete taking a permission-check flag.
 */
package com.velnezo.service;

import com.velnezo.model.MessageAudit;

import java.util.List;

/**
 * The log of sent messages.
 */
public interface MessageAuditService {

    MessageAudit save(MessageAudit entity);

    List<MessageAudit> getAll(boolean checkPermissions);

    List<MessageAudit> getByTag(String tag, boolean checkPermissions);

    int deleteAll(boolean checkPermissions);
}
