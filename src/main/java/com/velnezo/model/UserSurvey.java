/*
 * One user's state for one survey, stored through UserSurveyConverter under the USER_SURVEY type.
 * JSON reads skip unknown fields.
 */
package com.velnezo.model;

import com.velnezo.v2.ao.Persistence;
import com.velnezo.v2.ao.converters.UserSurveyConverter;
import com.velnezo.v2.model.IdModel;

import java.util.Date;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One user's state of one survey: whether and when it was submitted or closed.
 */
@Data
@NoArgsConstructor
@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
@Persistence(entityType = UserSurvey.TYPE, converter = UserSurveyConverter.class)
public class UserSurvey implements IdModel {
    public static final String TYPE = "USER_SURVEY";

    private Integer id;
    private String userKey;
    private String surveyId;
    private boolean submitted;
    private Date submissionDate;
    private boolean closed;
    private Date closingDate;

    /**
     * Leaves the id null and both flags false. UserSurveyManager uses it when a user's first
     * submit or cancel creates the record.
     */
    public UserSurvey(String userKey, String surveyId) {
        this.userKey = userKey;
        this.surveyId = surveyId;
    }
}
