/*
 * Two plain static fields with no logic; each stays null until something assigns it.
 */
package com.bravoria.autopilot.inner.autotest;

import android.os.Messenger;

/** The messengers of an automated test of a debug build, handed in through the provider. */
public class AutoTestMessengers {
    public static Messenger saveMessenger;
    public static Messenger sentMessenger;
}
