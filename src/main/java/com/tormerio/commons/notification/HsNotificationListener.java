/*
 * Gets the name with each post, so one listener can serve several names.
 */
package com.tormerio.commons.notification;

import com.tormerio.commons.utils.HSBundle;

public interface HsNotificationListener {
    void onReceive(String name, HSBundle bundle);
}
