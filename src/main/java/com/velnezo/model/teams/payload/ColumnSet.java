/*
 * Models a row of columns in a card. A ColumnSet holds Column objects, and each Column holds
 * ColumnItem elements. A Column may carry a SelectAction that toggles the visibility of the listed
 * target elements. Each class returns a fixed type string from getType.
 */
package com.velnezo.model.teams.payload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
@ToString(callSuper = true)
@NoArgsConstructor
public class ColumnSet extends AbstractBodyItem {

    private List<Column> columns = new ArrayList<>();


    /**
     * Arrays.asList returns a fixed-size list backed by the argument array, so add or remove on
     * the returned columns throws UnsupportedOperationException. The ArrayList from the no-arg
     * constructor has no such limit.
     */
    public ColumnSet(Column... columns) {
        this.columns = Arrays.asList(columns);
    }

    @Override
    public String getType() {
        return "ColumnSet";
    }


    @JsonAutoDetect
    @JsonIgnoreProperties(ignoreUnknown = true)
    @Getter
    @Setter
    @ToString(callSuper = true)
    @NoArgsConstructor
    public static class SelectAction extends AbstractBodyItem {
        private String title = "expand";
        private List<String> targetElements  = new ArrayList<>();

        /**
         * Wraps the arguments in the same kind of fixed-size list; the title keeps its default of
         * expand.
         */
        public SelectAction(String... targetElements) {
            this.targetElements = Arrays.asList(targetElements);
        }

        @Override
        public String getType() {
            return "Action.ToggleVisibility";
        }

    }

    @JsonAutoDetect
    @JsonIgnoreProperties(ignoreUnknown = true)
    @Getter
    @Setter
    @ToString(callSuper = true)
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class Column extends AbstractBodyItem {
        /**
         * A Column made by the builder gets a null width and null items unless both are set. The
         * constructors apply these defaults.
         */
        private String width = "stretch";
        private List<ColumnItem> items = new ArrayList<>();
        private SelectAction selectAction;
        private String spacing;

        /**
         * Calls this() so width stays stretch, then replaces items with a fixed-size list over the
         * arguments.
         */
        public Column(ColumnItem... columnItems) {
            this();
            items = Arrays.asList(columnItems);
        }

        @Override
        public String getType() {
            return "Column";
        }

    }

}
