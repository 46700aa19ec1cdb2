package com.velnezo.statistics.ao.converter;

import com.velnezo.statistics.model.RuleData;
import com.velnezo.v2.ao.PersistentConverter;
import com.velnezo.v2.model.BasePersistenceEntity;

/**
 * One row per configuration type, rule type and action, tagged with the configuration type.
 */
public class RuleDataConverter implements PersistentConverter<BasePersistenceEntity, RuleData> {

    @Override
    public BasePersistenceEntity convertToAo(RuleData ruleData) {
        // One key per configuration type, rule type and action, e.g. "A:B:NEW". A null part is
        // written as "null", and a colon inside a part can make two keys alike.
        String key = ruleData.getConfigurationType() + ":" + ruleData.getRuleType() + ":" + ruleData.getAction();
        // Tagging by configuration type lets the rows of one type be read or deleted together.
        return new BasePersistenceEntity(ruleData, RuleData.TYPE, key, ruleData.getConfigurationType());
    }
}
