/*
 * Turns a SurveySettings object into a generic persistence record: the whole object is serialized
 * by the connector's object mapper into the record's content, and the fixed key, tag and type mark
 * the record's kind.
 */
package com.velnezo.v2.ao.converters;

import com.velnezo.model.SurveySettings;
import com.velnezo.util.ConnectorUtil;
import com.velnezo.v2.ao.PersistentConverter;
import com.velnezo.v2.model.BasePersistenceEntity;

import lombok.SneakyThrows;

public class SurveySettingsConverter implements PersistentConverter<BasePersistenceEntity, SurveySettings> {

	@Override
	@SneakyThrows
	public BasePersistenceEntity convertToAo(SurveySettings surveySettings) {
		BasePersistenceEntity record = new BasePersistenceEntity();
		// A settings object without an id gets record ID 0, so no null reaches setID.
		record.setID(surveySettings.getId() == null ? 0 : surveySettings.getId().intValue());
		record.setKey("SURVEY_SETTINGS");
		record.setTag("SURVEY_SETTINGS");
		record.setType("SURVEY_SETTINGS");
		record.setContent(ConnectorUtil.createObjectMapper().writeValueAsString(surveySettings));
		return record;
	}

}
