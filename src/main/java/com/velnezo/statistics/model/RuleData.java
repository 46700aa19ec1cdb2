/*
 * Persisted record, stored as entity type RULE_DATA via RuleDataConverter, counting rule
 * operations for one action, rule type and configuration type, with a property statistics map.
 */
package com.velnezo.statistics.model;

import com.velnezo.service.OperationListener;
import com.velnezo.statistics.ao.converter.RuleDataConverter;
import com.velnezo.v2.ao.Persistence;
import com.velnezo.v2.model.IdModel;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Getter
@Setter
@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
@Persistence(entityType = RuleData.TYPE, converter = RuleDataConverter.class)
public class RuleData implements IdModel {
    public static final String TYPE = "RULE_DATA";
    private Integer id;
    private OperationListener.OperationType action;
    private String ruleType;
    private String configurationType;
    /**
     * Starts as an empty map, and RulesStatistics keeps this same map instance rather than a copy.
     */
    private Map<String, Object> propertyStatistics = new HashMap<>();
    private int amount;
}
