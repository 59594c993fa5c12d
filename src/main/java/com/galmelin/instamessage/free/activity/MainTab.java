/*
 * Only the profile tab is defined, so it is the one value an event can carry.
 */
package com.galmelin.instamessage.free.activity;

/** The main screen's tabs, named in the badge-changed event. */
public enum MainTab {
    PROFILE
}
