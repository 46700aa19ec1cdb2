/*
 * Serves REST endpoints over user surveys. They read one user's result or every user's results for
 * a survey, submit or close a survey for the current user, and run admin-only resets and
 * timing-period changes. Subclasses supply the current user and the admin test, and every action
 * is passed to the survey manager. The period endpoints throw unless the environment is in dev
 * mode, and a non-admin gets an empty map rather than an error.
 */
package com.velnezo.rest;

import com.google.common.collect.ImmutableMap;
import com.velnezo.component.UserSurveyManager;
import com.velnezo.model.User;
import com.velnezo.model.UserSurvey;
import com.velnezo.util.PropertyUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;

import lombok.extern.slf4j.Slf4j;

import org.springframework.core.env.Environment;

/**
 * Rest controller to resolve the request related to user's online surveys
 *
 */
@Slf4j
public abstract class AbstractUserSurveyController {

    protected final UserSurveyManager surveyManager;
    protected final Environment environment;

    public AbstractUserSurveyController(UserSurveyManager surveyManager,
                                        Environment environment) {
        this.surveyManager = surveyManager;
        this.environment = environment;
    }

    @GET
    @Path("/{surveyId}")
    public List<UserSurvey> getSurveys(@PathParam("surveyId") String surveyId,
                                       @QueryParam("userKey") String userKey) {
        User user = getCurrentUser();
        // A caller may read a single user's survey only for their own key or as an admin. An admin
        // who omits userKey gets every user's entry for the survey. A non-admin asking for another
        // user's key fails both tests and gets an empty list.
        if (userKey != null && (user.getUserKey().equals(userKey) || isAdmin(user))) {
            UserSurvey survey = surveyManager.getSurvey(userKey, surveyId);
            // A missing survey becomes an empty list, so the response is a JSON array in every
            // branch.
            if (survey == null) {
                return Collections.emptyList();
            }
            return Collections.singletonList(survey);
        } else if (isAdmin(user)) {
            return surveyManager.getSurveys(surveyId);
        } else {
            return Collections.emptyList();
        }
    }

    protected abstract boolean isAdmin(User user);

    @POST
    @Path("/submit/{surveyId}")
    public UserSurvey submitSurvey(@PathParam("surveyId") String surveyId) {
        User user = getCurrentUser();
        // Submitting acts only on the caller's own key, so no admin check is needed.
        return surveyManager.submitSurvey(user.getUserKey(), surveyId);
    }

    @POST
    @Path("/close/{surveyId}")
    public UserSurvey closeSurvey(@PathParam("surveyId") String surveyId) {
        User user = getCurrentUser();
        // Closing maps to the manager's cancel operation for the caller's own survey.
        return surveyManager.cancelSurvey(user.getUserKey(), surveyId);
    }

    @POST
    @Path("/reset/{surveyId}")
    public void resetSurvey(@PathParam("surveyId") String surveyId) {
        // A non-admin gets no error here; the call simply does nothing.
        if (isAdmin(getCurrentUser())) {
            surveyManager.resetSurvey(surveyId);
        }
    }

    @DELETE
    @Path("/periods/reset")
    public Map<String, Long> resetPeriods() {
        // The dev-mode check runs before the admin check, so in production even admins get a
        // RuntimeException.
        if (!PropertyUtils.isDevMode(environment)) {
            throw new RuntimeException("This operation is not allowed in production mode");
        }
        if (isAdmin(getCurrentUser())) {
            surveyManager.resetPeriods();
            // The periods are read back from the manager after the reset, so the response shows
            // the values actually in effect.
            return ImmutableMap.of(
                    "submissionPeriod", surveyManager.getSubmissionPeriod(),
                    "licenseCancellationPeriod", surveyManager.getLicenseCancellationPeriod(),
                    "evaluationCancellationPeriod", surveyManager.getEvaluationCancellationPeriod()
            );
        }
        return Collections.emptyMap();
    }

    @GET
    @Path("/periods")
    public Map<String, Long> getPeriods() {
        if (!PropertyUtils.isDevMode(environment)) {
            throw new RuntimeException("This operation is not allowed in production mode");
        }
        if (isAdmin(getCurrentUser())) {
            return ImmutableMap.of(
                    "submissionPeriod", surveyManager.getSubmissionPeriod(),
                    "licenseCancellationPeriod", surveyManager.getLicenseCancellationPeriod(),
                    "evaluationCancellationPeriod", surveyManager.getEvaluationCancellationPeriod()
            );
        }
        return Collections.emptyMap();
    }

    @POST
    @Path("/periods")
    public Map<String, Long> setSubmissionPeriods(@QueryParam("submissionPeriod") @DefaultValue("0") Long submissionPeriod,
                                                  @QueryParam("licenseCancellationPeriod") @DefaultValue("0") Long licenseCancellationPeriod,
                                                  @QueryParam("evaluationCancellationPeriod") @DefaultValue("0") Long evaluationCancellationPeriod) {
        if (!PropertyUtils.isDevMode(environment)) {
            throw new RuntimeException("This operation is not allowed in production mode");
        }
        if (isAdmin(getCurrentUser())) {
            // Each period defaults to 0 when omitted, and only positive values are applied.
            // Passing only submissionPeriod=5 changes that one period and leaves the other two as
            // they were, and zero or negative values cannot be set through this endpoint.
            if (submissionPeriod > 0) {
                surveyManager.setSubmissionPeriod(submissionPeriod);
            }
            if (licenseCancellationPeriod > 0) {
                surveyManager.setLicenseCancellationPeriod(licenseCancellationPeriod);
            }
            if (evaluationCancellationPeriod > 0) {
                surveyManager.setEvaluationCancellationPeriod(evaluationCancellationPeriod);
            }
            // The response shows the manager's values after the updates, including any periods
            // left unchanged.
            return ImmutableMap.of(
                    "submissionPeriod", surveyManager.getSubmissionPeriod(),
                    "licenseCancellationPeriod", surveyManager.getLicenseCancellationPeriod(),
                    "evaluationCancellationPeriod", surveyManager.getEvaluationCancellationPeriod()
            );
        }
        return Collections.emptyMap();
    }

    protected abstract User getCurrentUser();

}
