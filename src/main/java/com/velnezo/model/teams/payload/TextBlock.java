/*
 * Describes a text element of a card body for Jackson, which reports its type as TextBlock. Fields
 * are detected at any visibility, while setters and is-getters are not auto-detected, so
 * properties are bound through the fields themselves and unknown keys are ignored.
 */
package com.velnezo.model.teams.payload;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@Getter
@Setter
@ToString(callSuper = true)
@JsonAutoDetect(
        getterVisibility = JsonAutoDetect.Visibility.DEFAULT,
        fieldVisibility = JsonAutoDetect.Visibility.ANY,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE
)
@JsonIgnoreProperties(ignoreUnknown = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TextBlock extends AbstractBodyItem {

    /**
     * Sets only the text. Size and subtle still take their field defaults of Medium and true,
     * because field initializers run in this constructor too.
     */
    public TextBlock(String text) {
        this.text = text;
    }

    private String text;
    private String size = "Medium";
    /**
     * Written and read under the key isSubtle, since the boolean is-getter is not auto-detected.
     */
    @JsonProperty("isSubtle")
    private boolean subtle = true;
    private String weight;
    private boolean wrap;

    @Override
    public String getType() {
        return "TextBlock";
    }

}
