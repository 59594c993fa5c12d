package com.galmelin.instamessage.free.likenot;

/** The like-not page's shared state. */
public class LikeNotState {
    /** While set, the page's scroll view neither bounces nor stops re-firing its top callback. */
    public static boolean isLocked;
}
