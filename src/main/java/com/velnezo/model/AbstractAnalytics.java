/*
 * Base for analytics entities that hold total and failed counts for a list of configuration ids,
 * all stored under the ANALYTICS tag.
 */
package com.velnezo.model;

import com.velnezo.ao.entity.EntityType;
import com.velnezo.ao.entity.PluginEntity;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.codehaus.jackson.annotate.JsonAutoDetect;

@JsonAutoDetect(isGetterVisibility = JsonAutoDetect.Visibility.PROTECTED_AND_PUBLIC)
@EntityType(AbstractAnalytics.TAG)
@Slf4j
@Data
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true, onlyExplicitlyIncluded = true)
public abstract class AbstractAnalytics extends AbstractPluginEntity implements PluginEntity {
    public static final String TAG = "ANALYTICS";

    private int total;
    private int failed;
    private List<Integer> configurationIds;

    @Override
    public String getTag() {
        return TAG;
    }
}
