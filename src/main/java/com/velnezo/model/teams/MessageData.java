package com.velnezo.model.teams;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * What a Teams message says: a title, a description, items under an optional sections title, and link actions.
 */
@Data
public class MessageData {
    private String title;
    private String description;
    private String sectionsTitle;
    /**
     * The lists start empty, so items and actions can be added without a null check; setters can
     * still replace them.
     */
    private List<Item> items = new ArrayList<>();
    private List<Action> actions = new ArrayList<>();

    /**
     * One item: a header above it, a title row, and content that the show and hide texts toggle. Content elements that
     * are collections are rows of columns.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Item {
        private String id;
        private String header;
        private String title;
        private String showText;
        private String hideText;
        /**
         * Elements that are collections form rows of columns; other elements stand alone.
         */
        private List<Object> content = new ArrayList<>();
    }

    /**
     * A column cell with its own width; the cell shows the text.
     */
    @Data
    @AllArgsConstructor
    public static class WidthContent {
        private String text;
        private String width;

        /**
         * Returns only the text, so wherever a cell is turned into a string, its width is dropped.
         */
        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * A link shown under the message.
     */
    @Data
    @AllArgsConstructor
    public static class Action {
        private String title;
        private String url;
    }
}
