/*
 * Base for scheduled report configurations with an owner and a delivery schedule. Each instance
 * starts with one destination built by the subclass and exposes the first list entry as its
 * destination.
 */
package com.velnezo.model;

import com.velnezo.util.DayTimeUtil;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnore;

@Getter
@Setter
@ToString(callSuper = true, doNotUseGetters = true)
@JsonAutoDetect
public abstract class AbstractScheduledReportConfiguration<D extends BaseDestination, S extends Source, L extends ConfigurationLevel>
        extends AbstractConfiguration<D, S> implements ScheduledPluginEntity, LevelPluginEntity<L> {

    /**
     * Separate from the inherited key field; getKey here reads and fills only this one.
     */
    private String key;
    private User owner;
    private Delivery delivery;

    public AbstractScheduledReportConfiguration() {
        // createDestination runs before the subclass's own field initializers, so implementations
        // must not depend on them.
        destinations.add(createDestination());
    }

    protected abstract D createDestination();

    @Override
    public String getKey() {
        if (StringUtils.isBlank(key)) {
            key = UUID.randomUUID().toString();
        }
        return key;
    }

    @JsonIgnore
    @Override
    public D getDestination() {
        // If the list was replaced with an empty one, this throws IndexOutOfBoundsException.
        return getDestinations().get(0);
    }

    @Override
    public String getReportTime() {
        return delivery == null ? "" : DayTimeUtil.getReportTime(delivery);
    }

    public enum DeliveryFrequency {
        WEEKLY, DAILY, WORKING_DAY, SCHEDULED
    }
}
