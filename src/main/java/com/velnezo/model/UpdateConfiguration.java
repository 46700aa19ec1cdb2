/*
 * Describes a configuration that sends version-update notices: which products and plugins to
 * watch, and whether only major versions count. Destinations come from DestinationHolder.
 */
package com.velnezo.model;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A configuration that notifies its destinations of new product and plugin versions.
 */
public interface UpdateConfiguration<D extends BaseDestination> extends DestinationHolder<D> {

    List<Product> getProducts();

    List<PluginSource> getPlugins();

    boolean isOnlyMajorVersion();

    /**
     * Wraps a plugin key so it is serialized as an object with a key field. Unknown JSON fields
     * are ignored when it is read.
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @JsonAutoDetect
    @JsonIgnoreProperties(ignoreUnknown = true)
    class PluginSource implements Serializable {
        private String key;
    }
}
