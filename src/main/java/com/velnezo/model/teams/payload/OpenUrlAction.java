package com.velnezo.model.teams.payload;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.codehaus.jackson.annotate.JsonAutoDetect;

/**
 * A card action that opens a link.
 */
@Getter
@AllArgsConstructor
@JsonAutoDetect
public class OpenUrlAction {
    /**
     * Fixed action type; Teams opens the url when the title is chosen.
     */
    private final String type = "Action.OpenUrl";
    private final String title;
    private final String url;
}
