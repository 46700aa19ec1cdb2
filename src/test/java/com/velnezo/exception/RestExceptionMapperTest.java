/*
 * Checks how a mapper derived from AbstractRestExceptionMapper turns exceptions into responses.
 * Not-found exceptions give 404, WebApplicationExceptions keep their own status,
 * DetailedExceptions give 400 with one error per field, and anything else gives 500 with its
 * message. A stack trace is included only when the environment sets mwfDevMode to true.
 */
package com.velnezo.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.junit.jupiter.api.Test;
import org.springframework.core.env.Environment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.StandardEnvironment;

class RestExceptionMapperTest {

    /**
     * Decides not-found by type alone, so only NoSuchElementException maps to 404 here.
     */
    static class ErrorMapper extends AbstractRestExceptionMapper {
        ErrorMapper(Environment environment) {
            super(environment);
        }

        @Override
        protected boolean isNotFoundException(Exception e) {
            return e instanceof NoSuchElementException;
        }
    }

    /**
     * The response entity is cast to ErrorEntity.
     */
    private static AbstractRestExceptionMapper.ErrorEntity body(Response response) {
        return (AbstractRestExceptionMapper.ErrorEntity) response.getEntity();
    }

    @Test
    void mapsExceptionsToStatusesAndShowsTracesOnlyInDevMode() {
        // A plain environment has no mwfDevMode property, so this mapper leaves out stack traces.
        ErrorMapper mapper = new ErrorMapper(new StandardEnvironment());
        assertEquals(404, mapper.toResponse(new NoSuchElementException("no record")).getStatus());
        assertEquals(403, mapper.toResponse(new WebApplicationException(403)).getStatus());
        assertEquals(500, mapper.toResponse(new WebApplicationException(500)).getStatus());
        assertEquals(422, mapper.toResponse(new WebApplicationException(422)).getStatus());
        // One message with two fields yields two ErrorHolders sharing the message "Invalid".
        Response detailed = mapper.toResponse(new DetailedException("Invalid", "name", "url"));
        assertEquals(400, detailed.getStatus());
        assertEquals(Set.of(new DetailedException.ErrorHolder("Invalid", "name"), new DetailedException.ErrorHolder("Invalid", "url")),
                body(detailed).getErrors());
        Response failure = mapper.toResponse(new IllegalStateException("broken"));
        assertEquals(500, failure.getStatus());
        assertEquals("broken", body(failure).getMessage());
        assertNull(body(failure).getStackTrace());

        StandardEnvironment devEnvironment = new StandardEnvironment();
        // addFirst puts this source ahead of the system ones, so its mwfDevMode value wins.
        devEnvironment.getPropertySources().addFirst(new MapPropertySource("dev", Map.of("mwfDevMode", "true")));
        AbstractRestExceptionMapper.ErrorEntity devBody = body(new ErrorMapper(devEnvironment).toResponse(new IllegalStateException("broken")));
        assertNotNull(devBody.getStackTrace());
        // The first trace line is the exception's class name and message.
        assertEquals("java.lang.IllegalStateException: broken", devBody.getStackTrace()[0]);
        // A non-detailed exception carries no field errors even in dev mode.
        assertNull(devBody.getErrors());
    }
}
