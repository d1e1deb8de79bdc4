/*
 * Runs one HTTP request per instance. send passes this object and 0 to a ChannelCloseTask on a new
 * thread; dispatchTask is the static entry that runs sendHttpMessage on the calling thread.
 * sendHttpMessage opens the connection, writes a POST body, reads the answer and reports through
 * AsyncHttpEvents on whichever thread runs it. A success, a non-200 status, a timeout or an I/O
 * error each end in one callback.
 */
package com.zendaza.argo.Utils;

import com.zendaza.argo.WebRTC.ChannelCloseTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Asynchronous http requests implementation: send() runs the request on a new thread and reports
 * the response body or the error to the events.
 */
public class AsyncHttpURLConnection {
    /**
     * Applied to connect and to read separately; running out of either lands in the
     * SocketTimeoutException branch.
     */
    private static final int HTTP_TIMEOUT_MS = 8000;
    private final String method;
    private final String url;
    private final String message;
    private final AsyncHttpEvents events;

    /**
     * Http requests callbacks.
     */
    public interface AsyncHttpEvents {
        void onHttpError(String errorMessage);

        void onHttpComplete(String response);
    }

    public AsyncHttpURLConnection(String method, String url, String message, AsyncHttpEvents events) {
        this.method = method;
        this.url = url;
        this.message = message;
        this.events = events;
    }

    public void send() {
        new Thread(new ChannelCloseTask(0, this)).start();
    }

    public static void dispatchTask(AsyncHttpURLConnection connection) {
        connection.sendHttpMessage();
    }

    private void sendHttpMessage() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // A null message is sent as a zero-length body.
            byte[] postData = new byte[0];
            if (message != null) {
                postData = message.getBytes(StandardCharsets.UTF_8);
            }
            connection.setRequestMethod(method);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setConnectTimeout(HTTP_TIMEOUT_MS);
            connection.setReadTimeout(HTTP_TIMEOUT_MS);
            connection.addRequestProperty("origin", url);
            boolean doOutput = false;
            // Exact, case-sensitive match: any other method, lowercase post included, sends no
            // body even when message is set.
            if (method.equals("POST")) {
                doOutput = true;
                connection.setDoOutput(true);
                // Fixed-length mode declares the body size up front, so exactly postData.length
                // bytes must then be written.
                connection.setFixedLengthStreamingMode(postData.length);
                connection.setRequestProperty("content-type", "text/plain; charset=utf-8");
            }

            // Send POST request.
            if (doOutput && postData.length > 0) {
                OutputStream outStream = connection.getOutputStream();
                outStream.write(postData);
                outStream.close();
            }

            // Get response.
            int responseCode = connection.getResponseCode();
            // Only 200 counts as success. Other codes, 201 and 204 included, go to onHttpError,
            // and the body is never read.
            if (responseCode != 200) {
                // getHeaderField(null) returns the status line, such as HTTP/1.1 404 Not Found.
                events.onHttpError("Non-200 response to " + method + " to URL: " + url + " : "
                        + connection.getHeaderField(null));
                connection.disconnect();
                return;
            }
            InputStream responseStream = connection.getInputStream();
            String response = drainStream(responseStream);
            responseStream.close();
            connection.disconnect();
            events.onHttpComplete(response);
        } catch (SocketTimeoutException e) {
            events.onHttpError("HTTP " + method + " to " + url + " timeout");
        } catch (IOException e) {
            events.onHttpError("HTTP " + method + " to " + url + " error: " + e.getMessage());
        }
    }

    // Return the contents of an InputStream as a String.
    private static String drainStream(InputStream in) {
        // The \A delimiter matches only at the start of input, so the whole stream becomes one
        // token; an empty stream has no token, and the fallback branch is used.
        Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
