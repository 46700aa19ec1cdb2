/*
 * Describes one element inside a card column, by default a left-aligned, visible text block.
 * Lombok generates the builder, constructors and accessors. Jackson reads and writes the fields
 * directly and renames subtle and visible to isSubtle and isVisible.
 */
package com.velnezo.model.teams.payload;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.springframework.util.StringUtils;

@JsonAutoDetect(
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        getterVisibility = JsonAutoDetect.Visibility.DEFAULT,
        setterVisibility = JsonAutoDetect.Visibility.NONE,
        fieldVisibility = JsonAutoDetect.Visibility.ANY
)
@Getter
@Setter
@ToString(callSuper = true, doNotUseGetters = true)
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ColumnItem extends AbstractBodyItem {
    /**
     * The no-arg constructor applies this default and visible = true. The builder goes through the
     * all-args constructor, so a built item has a null alignment and visible false unless both are
     * set.
     */
    private String horizontalAlignment = "Left";
    private String text;
    @JsonProperty("isSubtle")
    private Boolean subtle;
    private String spacing;
    private String size;
    private String color;
    private String weight;
    private String width;
    private boolean wrap;
    private String id;
    @JsonProperty("isVisible")
    private boolean visible = true;
    private String type;
    private String url;
    private String altText;

    /**
     * Calls this() first so the field defaults are in place before text is set.
     */
    public ColumnItem(String text) {
        this();
        this.text = text;
    }

    // Items without an explicit type are rendered as text blocks
    @Override
    public String getType() {
        return StringUtils.isEmpty(type) ? "TextBlock": type;
    }

}
