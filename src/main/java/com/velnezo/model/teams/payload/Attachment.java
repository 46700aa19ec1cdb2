package com.velnezo.model.teams.payload;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.codehaus.jackson.annotate.JsonAutoDetect;

/**
 * The adaptive card attached to a Teams message.
 */
@Getter
@AllArgsConstructor
@JsonAutoDetect
public class Attachment {
    /**
     * This fixed type tells Teams to read content as an adaptive card.
     */
    private final String contentType = "application/vnd.microsoft.card.adaptive";
    private final MicrosoftTeamsActiveCardMessage content;
}
