/*
 * Turns any exception from REST resources into a Response whose body is an ErrorEntity, with the
 * status chosen by exception kind. Subclasses decide what counts as not-found. A
 * WebApplicationException keeps the status of its own response, DetailedException becomes 400, and
 * anything else 500. The dev-mode flag, read from the environment at construction, decides whether
 * stack frames go into the body.
 */
package com.velnezo.exception;

import com.velnezo.util.PropertyUtils;

import java.util.Arrays;
import java.util.Set;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.springframework.core.env.Environment;

/**
 * Exception mapper for rest services
 */
@Slf4j
public abstract class AbstractRestExceptionMapper implements ExceptionMapper<Exception> {
    @Context
    protected Request request;
    protected boolean isDevMode = false;

    public AbstractRestExceptionMapper(Environment environment) {
        this.isDevMode = PropertyUtils.isDevMode(environment);
    }

    @Override
    public Response toResponse(Exception e) {
        int status = Response.Status.INTERNAL_SERVER_ERROR.getStatusCode();
        // The subclass check runs first, so it takes precedence even over a
        // WebApplicationException's own status.
        if (isNotFoundException(e)) {
            log.error("Page not found exception", e);
            status = Response.Status.NOT_FOUND.getStatusCode();
        } else if (e instanceof WebApplicationException) {
            WebApplicationException webEx = (WebApplicationException) e;
            status = webEx.getResponse().getStatus();
            // Only a wrapped 500 is logged with the exception's stack trace; other statuses log
            // just the status and response.
            if (webEx.getResponse().getStatus() == Response.Status.INTERNAL_SERVER_ERROR.getStatusCode()) {
                log.error("Server Error in REST: " +
                        webEx.getResponse().getStatus() + ": " + webEx.getResponse(), e);
            } else {
                log.error("REST response: {}: {}",
                        webEx.getResponse().getStatus(), webEx.getResponse());
            }
        } else if (e instanceof DetailedException) {
            log.error("Detailed exception thrown by REST service: " + e.getMessage(), e);
            status = Response.Status.BAD_REQUEST.getStatusCode();
        } else {
            log.error("Uncaught exception thrown by REST service: " + e.getMessage(), e);
            status = Response.Status.INTERNAL_SERVER_ERROR.getStatusCode();
        }
        // Subclasses can override buildResponse to change how the status and body become a
        // Response.
        return buildResponse(status, new ErrorEntity(e, isDevMode));
    }

    protected Response buildResponse(int status, Object entity) {
        return Response.status(status)
                .entity(entity)
                .build();
    }

    /**
     * A subclass hook; returning true forces a 404 whatever the exception type.
     */
    protected abstract boolean isNotFoundException(Exception e);

    @Data
    @JsonAutoDetect
    public static class ErrorEntity {
        /**
         * The message is copied as is and may be null.
         */
        private String message;
        private Set<DetailedException.ErrorHolder> errors;
        private String[] stackTrace;

        public ErrorEntity(Exception e, boolean printStackTrace) {
            this.message = e.getMessage();
            if (printStackTrace) {
                // The frames come from the printed trace, including cause sections, and are cut to
                // the first 50; for example, 120 lines keep only 50.
                this.stackTrace = ExceptionUtils.getStackFrames(e);
                this.stackTrace = Arrays.copyOf(stackTrace, Math.min(stackTrace.length, 50));
            }
            if (e instanceof DetailedException) {
                // errors stays null for any exception that is not a DetailedException.
                errors = ((DetailedException) e).getErrors();
            }
        }
    }
}
