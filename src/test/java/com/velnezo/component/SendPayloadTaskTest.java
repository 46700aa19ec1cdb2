/*
 * Tests SendPayloadTask against a webhook server on the loopback address, which starts before each
 * test and stops after it. The tests check the request the task sends, the status it returns, and
 * what it writes into the MessageAudit it is given. They also check the timeout of clients built
 * by HttpUtils. The server handler appends one line per request to a shared list, which the tests
 * read by index, so requests must arrive in the order the assertions expect.
 */
package com.velnezo.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.sun.net.httpserver.HttpServer;
import com.velnezo.model.MessageAudit;
import com.velnezo.service.MessageAuditService;
import com.velnezo.util.HttpUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SendPayloadTaskTest {

    /**
     * Each entry reads "method path content-type body", e.g. a POST to /hook with body
     * {"text":"hi"} becomes "POST /hook application/json {"text":"hi"}".
     */
    private final List<String> received = new ArrayList<>();
    /**
     * A mock, so tests can count save calls without storing anything.
     */
    private final MessageAuditService auditService = mock(MessageAuditService.class);
    private HttpServer server;
    private String url;

    /**
     * A webhook on this machine that records each request and answers with the status its path ends with.
     */
    @BeforeEach
    void startWebhook() throws IOException {
        // Port 0 lets the system pick a free port, which is read back afterwards to build the base
        // url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            received.add(exchange.getRequestMethod() + " " + path + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body);
            // The sleep holds the reply long enough that a client with a short timeout gives up
            // before it arrives.
            if (path.startsWith("/slow")) {
                sleep();
            }
            byte[] reply = ("reply to " + path).getBytes(StandardCharsets.UTF_8);
            // The length is passed up front because the reply is a fixed byte array; any path
            // ending in "/500" gets status 500 and all others get 200.
            exchange.sendResponseHeaders(path.endsWith("/500") ? 500 : 200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void sleep() {
        try {
            Thread.sleep(2500);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
    }

    @AfterEach
    void stopWebhook() {
        server.stop(0);
    }

    @Test
    void sendsThePayloadAndAuditsTheReply() throws Exception {
        MessageAudit sent = new MessageAudit();
        assertEquals(200, new SendPayloadTask("{\"text\":\"hi\"}", url + "/hook", sent, auditService)
                .sendMessage(false, SendPayloadTask.Method.POST));
        assertEquals("POST /hook application/json {\"text\":\"hi\"}", received.get(0));
        verify(auditService).save(sent);
        assertNull(sent.getError());

        MessageAudit failed = new MessageAudit();
        // With DELETE the payload "500" becomes a path segment, so the request goes to /hook/500
        // with an empty body and the server answers 500.
        assertEquals(500, new SendPayloadTask("500", url + "/hook", failed, auditService)
                .sendMessage(false, SendPayloadTask.Method.DELETE));
        assertEquals("DELETE /hook/500 application/json ", received.get(1));
        // On a 500 reply, the reply body is stored as the audit's error.
        assertEquals("reply to /hook/500", failed.getError());
    }

    @Test
    void auditsOrRethrowsAFailedSendAndSkipsAnEmptyUrl() throws Exception {
        // Stopping the server first makes the url unreachable, so the send fails inside the Apache
        // HTTP client.
        server.stop(0);
        MessageAudit unreachable = new MessageAudit();
        assertEquals(0, new SendPayloadTask("{}", url, unreachable, auditService).sendMessage(false, SendPayloadTask.Method.POST));
        assertTrue(unreachable.getError().contains("org.apache.http"));

        MessageAudit rethrown = new MessageAudit();
        // The one-argument call with true lets the IOException escape instead of returning 0.
        assertThrows(IOException.class, () -> new SendPayloadTask("{}", url, rethrown, auditService).sendMessage(true));
        // An empty url returns 0 without touching the audit.
        assertEquals(0, new SendPayloadTask("{}", "", rethrown, auditService).sendMessage(false, SendPayloadTask.Method.POST));
        assertNull(rethrown.getError());
        // Only the unreachable send was saved; the rethrown and empty-url calls never reached
        // save.
        verify(auditService, times(1)).save(any());
    }

    @Test
    void httpClientsApplyTheirTimeout() throws Exception {
        URI uri = URI.create(url + "/slow");
        // This client, built with 1, times out on the slow path; the client built without it waits
        // out the 2.5 second sleep and gets 200.
        try (CloseableHttpClient client = HttpUtils.createHttpClient(uri, 1)) {
            assertThrows(SocketTimeoutException.class, () -> client.execute(new HttpGet(uri)));
        }
        try (CloseableHttpClient client = HttpUtils.createHttpClient(uri)) {
            assertEquals(200, client.execute(new HttpGet(uri)).getStatusLine().getStatusCode());
        }
    }
}
