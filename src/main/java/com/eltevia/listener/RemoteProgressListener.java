/*
 * Receives download fractions, which are reported only when the server states a content length.
 */
package com.eltevia.listener;

/** Hears how far a download has come, from 0 to 1, on the main thread. */
public interface RemoteProgressListener {
    void onProgress(float fraction);
}
