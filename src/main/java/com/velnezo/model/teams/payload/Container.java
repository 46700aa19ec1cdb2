/*
 * Describes a container element of a card body as a JSON-mapped bean. It holds child body items
 * plus spacing, style, bleed and id fields, ignores unknown properties when read, and always
 * reports its type as the fixed string Container.
 */
package com.velnezo.model.teams.payload;

import java.util.ArrayList;
import java.util.List;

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
@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Container extends AbstractBodyItem {

    private List<AbstractBodyItem> items = new ArrayList<>();
    private String spacing;
    private String style;
    private boolean bleed;
    private String id;
    /**
     * Jackson reads and writes this flag under the key isVisible. It starts true for objects made
     * by the no-argument constructor.
     */
    @JsonProperty("isVisible")
    private boolean visible = true;

    @Override
    public String getType() {
        return "Container";
    }

}
