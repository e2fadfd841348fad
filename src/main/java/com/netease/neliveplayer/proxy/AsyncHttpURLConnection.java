/*
 * Runs one HTTP exchange off the caller's thread. send starts a daemon thread running sendSync,
 * which opens the connection, writes the optional body, checks the status, reads the whole reply
 * and then calls exactly one of the two events. Both callbacks therefore run on that worker
 * thread, so a handler that touches UI or shared state must hand the work over itself.
 */
package com.netease.neliveplayer.proxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends one HTTP request on its own thread and reports the whole answer, or the failure, to its
 * events. A status other than 200 is a failure.
 */
public class AsyncHttpURLConnection {
    /**
     * Milliseconds, used as both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 8000;

    public interface AsyncHttpEvents {
        void onHttpError(String errorMessage);

        void onHttpComplete(String response);
    }

    private final String method;
    private final String url;
    private final String message;
    private final AsyncHttpEvents events;

    public AsyncHttpURLConnection(String method, String url, String message, AsyncHttpEvents events) {
        this.method = method;
        this.url = url;
        this.message = message;
        this.events = events;
    }

    public void send() {
        Thread thread = new Thread(this::sendSync, "AsyncHttpURLConnection");
        // As a daemon, a request still in flight does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    private void sendSync() {
        String response;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setUseCaches(false);
            // A null message sends no body. Any other message goes out as a UTF-8 JSON body.
            if (message != null) {
                byte[] body = message.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                // The length is the byte count, not the char count: "é" is one char but two bytes.
                connection.setFixedLengthStreamingMode(body.length);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // Asking for the status sends the request and waits for the reply headers, within the
            // timeouts.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                events.onHttpError("Non-200 response to " + method + " to URL: " + url + " : " + status);
                return;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop; each chunk is at
                // most 4096 bytes.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                response = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
            connection.disconnect();
        } catch (IOException e) {
            // Timeouts and malformed URLs are IOExceptions too, so they are reported here as an
            // error.
            events.onHttpError("HTTP " + method + " to " + url + " error: " + e.getMessage());
            return;
        }
        // Reached only after a 200 status with its body fully read and decoded as UTF-8.
        events.onHttpComplete(response);
    }
}
