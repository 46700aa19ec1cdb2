/*
 * Tests AbstractUserSurveyController through a subclass whose current user can be switched and
 * where only ADMIN counts as admin. The first test shows that each user has their own record per
 * survey, which submit and close update. It also shows that reads and resets reach other users'
 * records only for the admin. The second test shows that the period endpoints refuse to run unless
 * velnezo.dev.mode is true, and that in dev mode only the admin can change or reset the periods.
 */
package com.velnezo.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velnezo.TestRepositoryV2;
import com.velnezo.component.UserSurveyManager;
import com.velnezo.model.SurveySettings;
import com.velnezo.model.User;
import com.velnezo.model.UserSurvey;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.core.env.Environment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.StandardEnvironment;

class UserSurveyControllerTest {

    private static final User ADMIN = new User("admin", "admin", "Admin");
    private static final User ALICE = new User("alice", "alice", "Alice");
    private static final User BOB = new User("bob", "bob", "Bob");

    /**
     * Each test gets a fresh manager over its own test repository.
     */
    private final UserSurveyManager surveyManager = new UserSurveyManager(new TestRepositoryV2());

    /**
     * The current user field lets a test act as different callers on the same controller.
     */
    static class SurveyController extends AbstractUserSurveyController {
        User currentUser = ADMIN;

        SurveyController(UserSurveyManager surveyManager, Environment environment) {
            super(surveyManager, environment);
        }

        @Override
        protected boolean isAdmin(User user) {
            return ADMIN.equals(user);
        }

        @Override
        protected User getCurrentUser() {
            return currentUser;
        }
    }

    private static List<String> users(List<UserSurvey> surveys) {
        return surveys.stream().map(UserSurvey::getUserKey).collect(Collectors.toList());
    }

    @Test
    void keepsEachUsersSurveyState() {
        SurveyController controller = new SurveyController(surveyManager, new StandardEnvironment());
        controller.currentUser = ALICE;
        UserSurvey submitted = controller.submitSurvey("nps");
        assertTrue(submitted.isSubmitted());
        assertNotNull(submitted.getSubmissionDate());
        // Closing updates the record that submitting created (same id) and keeps it submitted.
        UserSurvey closed = controller.closeSurvey("nps");
        assertEquals(submitted.getId(), closed.getId());
        assertTrue(closed.isClosed() && closed.isSubmitted());
        controller.currentUser = BOB;
        // Bob closing without submitting gives a record that is closed but not submitted; Bob then
        // gets a record for a second survey, "other".
        assertFalse(controller.closeSurvey("nps").isSubmitted());
        controller.closeSurvey("other");

        // A non-admin sees only their own record: their own key returns it, while another user's
        // key or null returns nothing.
        assertEquals(List.of("bob"), users(controller.getSurveys("nps", "bob")));
        assertEquals(List.of(), users(controller.getSurveys("nps", "alice")));
        assertEquals(List.of(), users(controller.getSurveys("nps", null)));
        // Bob's reset as a non-admin removes nothing; the admin still sees both records
        // afterwards.
        controller.resetSurvey("nps");
        controller.currentUser = ADMIN;
        assertEquals(List.of("alice"), users(controller.getSurveys("nps", "alice")));
        assertEquals(List.of("alice", "bob"), users(controller.getSurveys("nps", null)));
        // An unknown user yields an empty list.
        assertEquals(List.of(), users(controller.getSurveys("nps", "carol")));

        // The admin's reset clears every "nps" record and leaves the "other" survey alone.
        controller.resetSurvey("nps");
        assertEquals(List.of(), users(controller.getSurveys("nps", null)));
        assertEquals(List.of("bob"), users(controller.getSurveys("other", null)));
    }

    @Test
    void surveyPeriodsChangeOnlyInDevMode() {
        SurveyController production = new SurveyController(surveyManager, new StandardEnvironment());
        // Without the dev property, all three period endpoints throw with the same message.
        RuntimeException refused = assertThrows(RuntimeException.class, production::getPeriods);
        assertEquals("This operation is not allowed in production mode", refused.getMessage());
        assertThrows(RuntimeException.class, () -> production.setSubmissionPeriods(5L, 0L, 0L));
        assertThrows(RuntimeException.class, production::resetPeriods);

        StandardEnvironment devEnvironment = new StandardEnvironment();
        devEnvironment.getPropertySources().addFirst(new MapPropertySource("dev", Map.of("velnezo.dev.mode", "true")));
        SurveyController dev = new SurveyController(surveyManager, devEnvironment);
        assertEquals(SurveySettings.DEFAULT_SUBMISSION_PERIOD, dev.getPeriods().get("submissionPeriod"));
        // A 0 argument keeps the default: passing (5, 0, 2) changes only the submission and
        // evaluation periods.
        Map<String, Long> changed = dev.setSubmissionPeriods(5L, 0L, 2L);
        assertEquals(Map.of("submissionPeriod", 5L, "licenseCancellationPeriod", SurveySettings.DEFAULT_LICENSE_CANCELLATION_PERIOD,
                "evaluationCancellationPeriod", 2L), changed);
        assertEquals(changed, dev.getPeriods());

        dev.currentUser = ALICE;
        // In dev mode a non-admin gets an empty map and the periods stay unchanged.
        assertEquals(Map.of(), dev.setSubmissionPeriods(1L, 1L, 1L));
        assertEquals(Map.of(), dev.resetPeriods());
        dev.currentUser = ADMIN;
        // A reset restores every default, and later reads return the defaults.
        assertEquals(SurveySettings.DEFAULT_EVALUATION_CANCELLATION_PERIOD, dev.resetPeriods().get("evaluationCancellationPeriod"));
        assertEquals(SurveySettings.DEFAULT_SUBMISSION_PERIOD, dev.getPeriods().get("submissionPeriod"));
    }
}
