/*
 * Keeps one UserSurvey record per user and survey, plus a single SurveySettings record, all
 * through the v2 generic repository. Survey records are found by a key built from the user key and
 * survey id, and by the survey id as a tag, so one survey's records for all users can be listed or
 * deleted together. Submit and cancel share one path: load the record or start a new one, apply
 * the change, then save. Settings reads fall back to the default periods while nothing is stored.
 */
package com.velnezo.component;

import com.velnezo.model.SurveySettings;
import com.velnezo.model.UserSurvey;
import com.velnezo.v2.ao.PluginRepository;
import com.velnezo.v2.ao.converters.UserSurveyConverter;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Each user's state of each survey, and the survey periods.
 */
@Slf4j
@Component
public class UserSurveyManager {

    private final PluginRepository pluginRepository;

    @Autowired
    public UserSurveyManager(PluginRepository pluginRepository) {
        this.pluginRepository = pluginRepository;
    }

    /**
     * Returns null when the user has no record for that survey; updateSurvey relies on this.
     */
    public UserSurvey getSurvey(String userKey, String surveyId) {
        return pluginRepository.getByKey(UserSurveyConverter.getKey(userKey, surveyId), UserSurvey.class);
    }

    public List<UserSurvey> getSurveys(String surveyId) {
        return pluginRepository.getByTag(surveyId, UserSurvey.class);
    }

    /**
     * Marks the record submitted and stamps the current time; any closed state stays as it was.
     */
    public UserSurvey submitSurvey(String userKey, String surveyId) {
        return updateSurvey(userKey, surveyId, survey -> {
            survey.setSubmitted(true);
            survey.setSubmissionDate(new Date());
        });
    }

    /**
     * Marks the record closed and stamps the current time; any submission state stays as it was.
     */
    public UserSurvey cancelSurvey(String userKey, String surveyId) {
        return updateSurvey(userKey, surveyId, survey -> {
            survey.setClosed(true);
            survey.setClosingDate(new Date());
        });
    }

    private UserSurvey updateSurvey(String userKey, String surveyId, Consumer<UserSurvey> change) {
        // If nothing is stored, a new record with a null id and both flags false is made, so a
        // user's first submit or cancel creates the record. A found record keeps its id.
        UserSurvey survey = Optional.ofNullable(getSurvey(userKey, surveyId)).orElse(new UserSurvey(userKey, surveyId));
        change.accept(survey);
        log.debug("Survey {} of user {}: {}", surveyId, userKey, survey);
        return pluginRepository.save(survey);
    }

    /**
     * Removes every user's record for that survey, found by the survey id as tag.
     */
    public void resetSurvey(String surveyId) {
        pluginRepository.deleteByTag(surveyId, UserSurvey.class);
    }

    public void resetPeriods() {
        // A new SurveySettings starts with the default periods of 180, 30 and 7 days.
        SurveySettings defaults = new SurveySettings();
        // Takes the id of the stored record, or null when none is stored, so the saved defaults
        // carry that record's identity.
        defaults.setId(getSettings().getId());
        pluginRepository.save(defaults);
    }

    public Long getSubmissionPeriod() {
        // Returns 180 while no settings are stored. Once a null was set, it returns null, not the
        // default.
        return getSettings().getSubmissionPeriod();
    }

    public void setSubmissionPeriod(Long submissionPeriod) {
        updateSettings(settings -> settings.setSubmissionPeriod(submissionPeriod));
    }

    public Long getLicenseCancellationPeriod() {
        return getSettings().getLicenseCancellationPeriod();
    }

    public void setLicenseCancellationPeriod(Long licenseCancellationPeriod) {
        updateSettings(settings -> settings.setLicenseCancellationPeriod(licenseCancellationPeriod));
    }

    public Long getEvaluationCancellationPeriod() {
        return getSettings().getEvaluationCancellationPeriod();
    }

    public void setEvaluationCancellationPeriod(Long evaluationCancellationPeriod) {
        updateSettings(settings -> settings.setEvaluationCancellationPeriod(evaluationCancellationPeriod));
    }

    /**
     * The stored settings, or the defaults while none are stored.
     */
    private SurveySettings getSettings() {
        // Uses only the first stored record, if several exist; with none, a defaults object is
        // returned but not saved.
        return pluginRepository.getAll(SurveySettings.class).stream().findFirst().orElse(new SurveySettings());
    }

    private void updateSettings(Consumer<SurveySettings> change) {
        // With nothing stored, the change is applied to the defaults and all three periods are
        // saved. For example, setSubmissionPeriod(90) stores 90, 30 and 7.
        SurveySettings settings = getSettings();
        change.accept(settings);
        pluginRepository.save(settings);
    }
}
