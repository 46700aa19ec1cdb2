/*
 * Base model for update configurations that combine a delivery schedule, destinations, plugin
 * sources and products, with a key that is generated on first read.
 */
package com.velnezo.model;

import com.velnezo.statistics.annotations.StatisticsField;
import com.velnezo.util.DayTimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnore;

@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, doNotUseGetters = true)
@JsonAutoDetect
public class AbstractApplicationUpdateConfiguration<D extends BaseDestination> extends AbstractPluginEntity implements UpdateConfiguration<D>, ScheduledPluginEntity {

    protected String key;
    protected Delivery delivery;
    protected String name;
    protected List<D> destinations = new ArrayList<>();
    @StatisticsField
    protected List<PluginSource> plugins = new ArrayList<>();
    @StatisticsField
    protected boolean onlyMajorVersion;
    @StatisticsField
    protected List<Product> products = new ArrayList<>();

    @Override
    public String getKey() {
        // A null, empty or whitespace key is replaced by a random UUID and kept, so every later
        // call returns that same value.
        if (StringUtils.isBlank(key)) {
            key = UUID.randomUUID().toString();
        }
        return key;
    }

    @JsonIgnore
    @Override
    public String getReportTime() {
        // Without a delivery the report time is an empty string, never null.
        return delivery == null ? "" : DayTimeUtil.getReportTime(delivery);
    }
}
