/*
 * Hands each message to HSLog.d with the fixed tag; nothing else happens.
 */
package com.bravoria.weather.plugin;

import com.tormerio.commons.utils.HSLog;

/** The plug-in's ad log, written to the Android log under the tag "AdLog". */
public class AdLog {
    public static void log(String msg) {
        HSLog.d("AdLog", msg);
    }
}
