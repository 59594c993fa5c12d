package com.galmelin.instamessage.free.explore.filter;

/** The conditions of a search for users; a new filter asks for everyone. */
public class ExploreFilter {
}
