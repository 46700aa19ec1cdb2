/*
 * Records one audited message: an id, a creation time serialized as createdAt, a tag, an event
 * type, insertion-ordered target details, a summary of its configuration and error text. Equality
 * and hash code use only the id, since every other field is excluded, and the nested Configuration
 * also compares by id alone. getKey exposes the id as a string, giving "null" when the id is
 * unset.
 */
package com.velnezo.model;

import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.velnezo.ao.entity.PluginEntity;
import com.velnezo.util.JsonDateSerializer;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder(toBuilder = true)
@ToString
@EqualsAndHashCode(exclude={"lastModified","tag","eventType","targetDetails","configuration","error"})
public class MessageAudit implements PluginEntity {
    private Integer id;

    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonProperty("createdAt")
    private Date lastModified;

    private String tag;

    private String eventType;

    @Builder.Default
    private Map<String,Serializable> targetDetails = new LinkedHashMap<>();

    private Configuration configuration;

    private String error;

    @Override
    public String getKey() {
        return String.valueOf(id);
    }

    public void setException(final Exception e) {
        // Keeps at most the first ten stack frames, one per line. The exception message and cause
        // are not included, so an exception with an empty trace stores an empty string.
        final String error = Joiner.on("\n").join(Iterables.limit(Arrays.asList(e.getStackTrace()), 10));
        setError(error);
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @EqualsAndHashCode(of = "id")
    @JsonAutoDetect
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Configuration {
        private Integer id;
        private String name;
        private String url; //Configuration url
    }
}
