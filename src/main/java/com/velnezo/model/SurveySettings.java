package com.velnezo.model;

import com.velnezo.v2.ao.Persistence;
import com.velnezo.v2.ao.converters.SurveySettingsConverter;
import com.velnezo.v2.model.IdModel;

import lombok.Data;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The periods, in days, that decide when a user is asked for a survey again: after a submission, and after a licence
 * or evaluation was cancelled.
 */
@Data
@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
@Persistence(entityType = SurveySettings.TYPE, converter = SurveySettingsConverter.class)
public class SurveySettings implements IdModel {
    public static final String TYPE = "SURVEY_SETTINGS";
    /**
     * Periods in days: 180 after a submission, 30 after a cancelled licence and 7 after a
     * cancelled evaluation.
     */
    public static final long DEFAULT_SUBMISSION_PERIOD = 180;
    public static final long DEFAULT_LICENSE_CANCELLATION_PERIOD = 30;
    public static final long DEFAULT_EVALUATION_CANCELLATION_PERIOD = 7;

    private Integer id;
    /**
     * Fields start at the defaults, so a new instance holds the default settings, and JSON that
     * lacks a field keeps its default.
     */
    private Long submissionPeriod = DEFAULT_SUBMISSION_PERIOD;
    private Long licenseCancellationPeriod = DEFAULT_LICENSE_CANCELLATION_PERIOD;
    private Long evaluationCancellationPeriod = DEFAULT_EVALUATION_CANCELLATION_PERIOD;
}
