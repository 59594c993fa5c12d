/*
 * Looks up a single top-level integer key in the remote config and returns the given default when
 * the key is missing.
 */
package com.galmelin.instamessage.free.data;

import com.tormerio.commons.config.HSConfig;

/** The app's top-level config values. */
public class RemoteConfig {
    public static int getInt(String key, int defaultValue) {
        return HSConfig.getInteger(defaultValue, key);
    }
}
