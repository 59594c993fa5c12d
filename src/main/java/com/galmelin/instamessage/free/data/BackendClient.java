/*
 * Sends a blocking HTTP GET and returns the whole body decoded as UTF-8. Because it blocks on the
 * network, Android refuses to let it run on the main thread.
 */
package com.galmelin.instamessage.free.data;

import com.tormerio.commons.config.HSConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

/** Asks the app's backend, at the base URL of the config's Backend/Url. */
public class BackendClient {
    /** The body of the answer to a GET of the path; an IOException for any other status than 200. */
    public static String get(String pathAndQuery) throws IOException {
        // The path is appended as it is, so any slash between the base and the path has to come
        // from the configured base.
        URL url = new URL(HSConfig.getString("", "Backend", "Url") + pathAndQuery);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // The status is read again only to build the message, for example "HTTP 404 for "
                // followed by the full URL.
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // Reads until read returns -1 at the end of the stream. Chunks are collected as
                // raw bytes and decoded once at the end, so a multi-byte character split across
                // two 4096-byte reads stays intact.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString("UTF-8");
        } catch (UnknownHostException e) {
            // Replaces the lookup error with one that names the host, so a caller's message shows
            // which base failed to resolve.
            throw new UnknownHostException("Unable to resolve host \"" + url.getHost() + "\"");
        } finally {
            // Runs on every path, whether the call succeeds or throws, so each call releases its
            // connection.
            connection.disconnect();
        }
    }
}
