/*
 * One public static counter shared across the process, starting at zero with each process.
 */
package com.galmelin.instamessage.free.common;

/** Counts the calls made with the Instagram access token since the last session end. */
public class AccessTokenCounter {
    public static int count = 0;
}
