/*
 * Holds an immutable pair of a numeric code and a message. toString gives text such as AppError(3,
 * timeout) for logs, and neither value is checked, so the message may be null.
 */
package com.tormerio.commons.utils;

/**
 * An error with a numeric code and a message, handed to the failure callbacks of loaders and
 * requests.
 */
public class AppError {
    private final int code;
    private final String message;

    public AppError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AppError(" + code + ", " + message + ")";
    }
}
