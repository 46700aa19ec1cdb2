/*
 * The top-level body sent to a Teams incoming webhook: its type is fixed to "message", and it
 * holds a list with exactly one attachment.
 */
package com.velnezo.model.teams.payload;

import java.util.Collections;
import java.util.List;

import lombok.Getter;

import org.codehaus.jackson.annotate.JsonAutoDetect;

/**
 * A Teams incoming-webhook message carrying one card.
 */
@Getter
@JsonAutoDetect
public class Message {
    private final String type = "message";
    private final List<Attachment> attachments;

    public Message(Attachment attachment) {
        // singletonList cannot be changed, so the message always carries exactly one card.
        this.attachments = Collections.singletonList(attachment);
    }
}
