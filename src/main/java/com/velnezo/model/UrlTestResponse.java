/*
 * Carries the outcome of a URL test: a SUCCESS or FAILED status plus an optional HTTP response
 * code, error text and test command. The shorter constructors chain through the status-only one,
 * so status is set first and any field a constructor does not take stays null.
 */
package com.velnezo.model;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
public class UrlTestResponse {
    private Status status;

    private Integer httpResponseCode;
    private String error;
    private String testCommand;

    public UrlTestResponse(Status status){
        this.status = status;
    }

    /**
     * Chains to the status-only constructor and then adds the code; the three-argument constructor
     * below builds on this one.
     */
    public UrlTestResponse(Status status, Integer httpResponseCode){
        this(status);
        this.httpResponseCode = httpResponseCode;
    }

    public UrlTestResponse(Status status, String error) {
        this(status);
        this.error = error;
    }

    public UrlTestResponse(Status status, Integer httpResponseCode, String error) {
        this(status, httpResponseCode);
        this.error = error;
    }

    public Status getStatus() {
        return status;
    }

    public Integer getHttpResponseCode() {
        return httpResponseCode;
    }

    public String getError() {
        return error;
    }

    public String getTestCommand() {
        return testCommand;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setHttpResponseCode(Integer httpResponseCode) {
        this.httpResponseCode = httpResponseCode;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setTestCommand(String testCommand) {
        this.testCommand = testCommand;
    }

    /**
     * Lets Jackson create an empty instance before it fills the fields from JSON.
     */
    public UrlTestResponse() {
    }

    /**
     * Sets all four fields directly and is the only constructor that fills testCommand.
     */
    public UrlTestResponse(Status status, Integer httpResponseCode, String error, String testCommand) {
        this.status = status;
        this.httpResponseCode = httpResponseCode;
        this.error = error;
        this.testCommand = testCommand;
    }

    public enum Status {
        SUCCESS, FAILED;
    }
}
