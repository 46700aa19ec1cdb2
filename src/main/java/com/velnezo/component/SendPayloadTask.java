/*
 * Sends a payload to a webhook URL over HTTP, either as a Runnable or by a direct call, and can
 * record the outcome as a message audit. sendMessage parses the URL and builds one of two
 * requests: a POST with the payload as a JSON body, or a DELETE with the payload appended as a
 * path segment. It runs the request on a client from HttpUtils, logs the response and returns its
 * status code. Audits are saved only when the four-argument constructor supplied both the audit
 * object and the service.
 */
package com.velnezo.component;

import com.velnezo.model.MessageAudit;
import com.velnezo.service.MessageAuditService;
import com.velnezo.util.HttpUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

import lombok.extern.slf4j.Slf4j;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

@Slf4j
public class SendPayloadTask implements Runnable {

    private String payloadToSend;
    private String webhookUrl;
    private MessageAudit messageAudit;
    private MessageAuditService messageAuditService;

    /**
     * The audit fields stay null here, so both saveAudit overloads return without doing anything.
     */
    public SendPayloadTask(String payloadToSend, String webhookUrl) {
        this.payloadToSend = payloadToSend;
        this.webhookUrl = webhookUrl;
    }

    public SendPayloadTask(String payloadToSend, String webhookUrl, MessageAudit messageAudit, MessageAuditService messageAuditService) {
        this.payloadToSend = payloadToSend;
        this.webhookUrl = webhookUrl;
        this.messageAudit = messageAudit;
        this.messageAuditService = messageAuditService;
    }

    @Override
    public void run() {
        // Passing false makes sendMessage audit and log its own failures; the empty catch ensures
        // no exception ever leaves run.
        try {
            sendMessage(false);
        } catch (Exception ignored) {
        }

    }

    public void sendMessage(boolean rethrowExceptions) throws IOException, URISyntaxException {
        // This overload always sends a POST and discards the status code.
        sendMessage(rethrowExceptions, Method.POST);
    }

    public int sendMessage(boolean rethrowExceptions, Method method) throws IOException, URISyntaxException {
        try {
            // A malformed URL throws URISyntaxException here, and the catch below handles it.
            URI uri = new URI(webhookUrl);
            try (CloseableHttpClient client = HttpUtils.createHttpClient(uri)) {
                // Any method other than POST, including null, produces a DELETE.
                HttpUriRequest request = Method.POST.equals(method)? setupPostMethod(webhookUrl) : setupDeleteMethod(webhookUrl);
                log.debug("Url: " + request.getURI().toString());
                // An empty URL returns 0 without sending a request or saving an audit.
                if (request.getURI().toString().length() == 0) {
                    log.error("Url was not configured, won't try to send notification");
                    return 0;
                }
                CloseableHttpResponse response = client.execute(request);
                log.debug(">>>>>>>>>>>> Request was sent");
                HttpEntity entity = response.getEntity();
                String content = EntityUtils.toString(entity);
                log.debug("-------- Response --------\n");
                log.debug("Status code: " + response.getStatusLine().getStatusCode());
                log.debug("Response content: ");
                log.debug(content);
                // Statuses of 400 and above are logged as warnings, and 429 gets an extra
                // rate-limit warning.
                if (response.getStatusLine().getStatusCode() >= HttpStatus.SC_BAD_REQUEST) {
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_TOO_MANY_REQUESTS) {
                        log.warn("Rate limited: too many requests.");
                    }
                    log.warn("Error response");
                    log.warn(content);
                }
                // For example, 200 saves the audit with no error. 302 stores the response body as
                // the error without a warning log. 500 is both warned about and stored.
                saveAudit(response.getStatusLine().getStatusCode() >= HttpStatus.SC_MULTIPLE_CHOICES ? content : null);

                return response.getStatusLine().getStatusCode();
            }
        } catch (Exception e) {
            // Rethrowing skips the audit. throw e compiles because the try body can only throw
            // IOException, URISyntaxException or unchecked exceptions.
            if (rethrowExceptions) {
                throw e;
            }
            saveAudit(e);
            log.error("Error (URISyntaxException) using API: " + e.getMessage(), e);
        }
        // A return of 0 means no HTTP status was obtained: the URL was empty or a failure was
        // caught.
        return 0;
    }

    private void saveAudit(String error) {
        if (messageAudit == null || messageAuditService == null) {
            return;
        }
        // A null error leaves any error already on the audit unchanged, but the audit is still
        // saved.
        if (error != null) {
            messageAudit.setError(error);
        }
        messageAuditService.save(messageAudit);
    }

    private void saveAudit(Exception e) {
        if (messageAudit == null || messageAuditService == null) {
            return;
        }
        if (e != null) {
            messageAudit.setException(e);
        }
        messageAuditService.save(messageAudit);
    }

    private HttpPost setupPostMethod(String webhookUrl) throws URISyntaxException {
        HttpPost result = new HttpPost(new URI(webhookUrl));
        result.addHeader("Content-Type", "application/json");
        // The payload is sent as UTF-8 bytes.
        result.setEntity(new ByteArrayEntity(payloadToSend.getBytes(StandardCharsets.UTF_8)));
        log.debug("Headers: " + result.getEntity().toString());
        return result;
    }

    private HttpRequestBase setupDeleteMethod(String webhookUrl) throws URISyntaxException {
        // The payload becomes a path segment without escaping; for example, ".../hooks" with "42"
        // gives ".../hooks/42". Characters that are invalid in a URI make new URI throw.
        HttpRequestBase result = new HttpDelete(new URI(webhookUrl + "/" + payloadToSend));
        result.addHeader("Content-Type", "application/json");
        return result;
    }

    public enum Method {
        POST, DELETE
    }
}
