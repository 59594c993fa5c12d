/*
 * One eagerly built instance whose currentTimeMillis returns System.currentTimeMillis unchanged,
 * with no offset applied.
 */
package com.tormerio.platform.time.server;

/**
 * The backend's clock. The app learns no offset to it here, so it reads the device's clock.
 */
public class ServerClock {
    private static final ServerClock instance = new ServerClock();

    public static ServerClock getInstance() {
        return instance;
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
