/*
 * Common base for stored entities, holding an id, an enabled flag and the last modification time,
 * with equality and hash code based on the id alone.
 */
package com.velnezo.model;

import com.velnezo.ao.entity.PluginEntity;
import com.velnezo.statistics.annotations.StatisticsField;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true, doNotUseGetters = true)
@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class AbstractPluginEntity implements PluginEntity {
    // Entities are compared by id only
    @EqualsAndHashCode.Include
    private Integer id;
    @StatisticsField
    private boolean enabled = true;
    private Date lastModified;
}
