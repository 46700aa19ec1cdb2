/*
 * Builds the stored row of a UserSurvey: the key joins survey id and user key with a colon, and
 * the tag is the survey id, so one survey's rows share a tag.
 */
package com.velnezo.v2.ao.converters;

import com.velnezo.model.UserSurvey;
import com.velnezo.v2.ao.PersistentConverter;
import com.velnezo.v2.model.BasePersistenceEntity;

/**
 * One row per user and survey, tagged with the survey id.
 */
public class UserSurveyConverter implements PersistentConverter<BasePersistenceEntity, UserSurvey> {

    /**
     * Arguments come user first, yet the key puts the survey first: user u7 and survey s1 give
     * s1:u7.
     */
    public static String getKey(String userKey, String surveyId) {
        return surveyId + ":" + userKey;
    }

    @Override
    public BasePersistenceEntity convertToAo(UserSurvey userSurvey) {
        return new BasePersistenceEntity(userSurvey, UserSurvey.TYPE,
                getKey(userSurvey.getUserKey(), userSurvey.getSurveyId()), userSurvey.getSurveyId());
    }
}
