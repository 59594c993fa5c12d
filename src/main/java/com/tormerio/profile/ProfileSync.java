/*
 * Holds only the error codes a profile sync can report for a field.
 */
package com.tormerio.profile;

/** The syncing of a profile with the backend. */
public class ProfileSync {
    /** Why the backend did not take a field: it was missing, it was refused, or it never arrived. */
    public enum ErrorCode {
        MISSING, INVALID, NETWORK
    }
}
