package com.velnezo.model.teams.payload;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * An adaptive card: body elements, then link actions; the title is the text shown where the card can't be drawn.
 */
@Getter
@JsonAutoDetect
public class MicrosoftTeamsActiveCardMessage {
    /**
     * Written to JSON under the key $schema.
     */
    @JsonProperty("$schema")
    private final String schema = "http://adaptivecards.io/schemas/adaptive-card.json";
    private final String type = "AdaptiveCard";
    /**
     * Card schema version 1.2; the elements and actions used must exist in that version.
     */
    private final String version = "1.2";
    private final String fallbackText;
    /**
     * The lists are filled after construction; every other field is fixed.
     */
    private final List<AbstractBodyItem> body = new ArrayList<>();
    private final List<OpenUrlAction> actions = new ArrayList<>();

    public MicrosoftTeamsActiveCardMessage(String fallbackText) {
        this.fallbackText = fallbackText;
    }
}
