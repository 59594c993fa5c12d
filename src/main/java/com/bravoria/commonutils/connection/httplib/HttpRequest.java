/*
 * Pairs a URL with a request method and prints them as the method, a space and the URL, while its
 * nested exception reports its cause only as an IOException.
 */
package com.bravoria.commonutils.connection.httplib;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.net.URL;

@SuppressLint("NewApi")
public class HttpRequest{
    private static final String[] emptyArray = new String[0];

    private URL url;
    private RequestMethod method;

    @Override
    public String toString() {
        // Formats as the method name, a space, then the URL ("null" for one not set).
        return getMethod() + " " + getUrl();
    }

    public URL getUrl() {
        return url;
    }

    public RequestMethod getMethod() {
        return method;
    }

    public enum RequestMethod {
        GET, POST, HEAD, PUT, DELETE
    }

    public static class HttpRequestException extends IOException {
        @Override
        public Throwable getCause() {
            return getIOCause();
        }
        public IOException getIOCause() {
            // The stored cause must be null or an IOException, otherwise this cast, and so
            // getCause too, throws ClassCastException.
            return (IOException) super.getCause();
        }
    }
}
