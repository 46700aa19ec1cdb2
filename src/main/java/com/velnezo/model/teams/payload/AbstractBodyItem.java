/*
 * Base type for card body elements: each subclass supplies its type name through getType, and
 * Lombok generates toString, equals and hashCode.
 */
package com.velnezo.model.teams.payload;

import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
@ToString
@EqualsAndHashCode
public abstract class AbstractBodyItem {
    public abstract String getType();
}
