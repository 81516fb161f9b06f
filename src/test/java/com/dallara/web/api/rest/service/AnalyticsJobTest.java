/*
 * Drives the analytics report end to end. It creates a workflow with one trigger, applies an empty
 * PATCH, fires the trigger twice, and then checks the counts the report gives for that workflow.
 * The report's query arrives as a JSON body on a GET, so getWithBody writes the HTTP request by
 * hand on a raw socket to the server's address. It returns the whole reply, status line included,
 * as text.
 */
package com.dallara.web.api.rest.service;

import com.dallara.web.server.test.SignedInServer;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.util.Scanner;
import java.util.UUID;

import javax.ws.rs.client.Entity;

import org.glassfish.jersey.client.HttpUrlConnectorProvider;
import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * GET /analytics/{format} through the running server. Its query attributes come as a JSON body,
 * which the JAX-RS client does not send with GET, so the request is written by hand.
 */
public class AnalyticsJobTest extends SignedInServer {

    private static String getWithBody(String pathAndQuery, String body) throws IOException {
        URI uri = situate.getUri();
        try (Socket socket = new Socket(uri.getHost(), uri.getPort())) {
            // HTTP/1.0 makes the server close the connection after one reply, which lets the read
            // below reach end of stream. The Authorization header supplies the sign-in the
            // constraint requires, because this socket does not go through the signed-in client.
            // Content-Length counts chars, so it equals the byte count only for ASCII bodies like
            // the ones used here.
            socket.getOutputStream().write(("GET " + uri.getPath() + "/" + pathAndQuery + " HTTP/1.0\r\n"
                    + "Authorization: Basic YWxpY2U6c2VjcmV0\r\nContent-Type: application/json\r\n"
                    + "Content-Length: " + body.length() + "\r\n\r\n" + body).getBytes("UTF-8"));
            // The \A delimiter makes next() return everything up to end of stream, which is the
            // whole response.
            return new Scanner(socket.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void countsTheRunsOfEachWorkflow() throws IOException {
        String id = UUID.randomUUID().toString();
        situate.path("workflows").request().post(Entity.json("{\"clazz\": \"com.dallara.wf.WorkflowImpl\", \"id\": \""
                + id + "\", \"name\": \"counted\", \"triggers\": [{\"name\": \"go\"}]}"), String.class);
        // The workaround lets the JDK connection, which rejects PATCH as a method, send one.
        situate.path("workflows/" + id).request().property(HttpUrlConnectorProvider.SET_METHOD_WORKAROUND, true)
                .method("PATCH", Entity.json("{}"), String.class);
        // Two firings, so the report must show runs 2 for this workflow id.
        for (int run = 0; run < 2; run++) {
            situate.path("workflows/" + id).queryParam("trigger", "go").request().post(null, String.class);
        }
        // With start 0 the exact row must show runs 2 and closed 2. An empty body still answers
        // 200 with the runs count, and an unknown format answers 400 naming it.
        String response = getWithBody("analytics/json", "{\"start\": 0}");
        assertTrue(response, response.startsWith("HTTP/1.1 200")
                && response.contains("{ \"workflowId\": \"" + id + "\", \"name\": \"counted\", \"runs\": 2, \"closed\": 2}"));
        response = getWithBody("analytics/json", "");
        assertTrue(response, response.startsWith("HTTP/1.1 200") && response.contains("\"workflowId\": \"" + id + "\", \"name\": \"counted\", \"runs\": 2"));
        response = getWithBody("analytics/xml", "{}");
        assertTrue(response, response.startsWith("HTTP/1.1 400") && response.contains("unknown format xml"));
    }
}
