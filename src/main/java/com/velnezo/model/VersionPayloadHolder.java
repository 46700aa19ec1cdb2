/*
 * Report payload holding product and plugin version lists, with value equality and toString
 * generated by Lombok.
 */
package com.velnezo.model;

import com.velnezo.report.PayloadDataHolder;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.collections4.CollectionUtils;

@EqualsAndHashCode
@ToString
@NoArgsConstructor
public class VersionPayloadHolder implements PayloadDataHolder {

    @Getter
    @Setter
    private List<AppVersion> productVersions = new ArrayList<>();

    @Getter
    @Setter
    private List<AppVersion> pluginVersions = new ArrayList<>();

    /**
     * The setters accept null, and CollectionUtils.isEmpty treats null like an empty list, so one
     * non-empty list is enough to make the holder non-empty.
     */
    @Override
    public boolean isEmpty() {
        return CollectionUtils.isEmpty(productVersions)
                && CollectionUtils.isEmpty(pluginVersions);
    }
}
