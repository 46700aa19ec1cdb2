/*
 * Describes a named, toggleable holder of typed destinations whose first entry serves as its
 * single destination, or null if there is none.
 */
package com.velnezo.model;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public interface DestinationHolder<T extends BaseDestination> {
    default T getDestination() {
        return CollectionUtils.isEmpty(getDestinations()) ? null : getDestinations().get(0);
    }

    List<T> getDestinations();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    String getName();
}
