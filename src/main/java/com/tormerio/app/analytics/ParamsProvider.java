/*
 * Set on Analytics, which asks it for one map at each session event.
 */
package com.tormerio.app.analytics;

import java.util.Map;

/** Supplies the parameters that the session start and end events carry. */
public interface ParamsProvider {
    Map getSessionStartParams();

    Map getSessionEndParams();
}
