package com.HSIM.DataEngine;

/**
 * Stand-in for the native data engine (libDataEngine), which syncs the user's data with the
 * server. It keeps what the app hands it and makes no network call.
 */
public class HSIMDataEngine {
    private static boolean debug;
    private static String serverAddr;
    private static String backupServerAddr;
    private static String[] session;

    public static void initEnv(boolean debugMode, boolean enableLog) {
        debug = debugMode;
    }

    public static void setServerAddr(String addr, String backupAddr) {
        serverAddr = addr;
        backupServerAddr = backupAddr;
    }

    /** The logged-in user's uid token, device token, session id and package. */
    public static void setUidTokenSessionBundle(String uidToken, String deviceToken, String sessionId, String packageName) {
        session = new String[]{uidToken, deviceToken, sessionId, packageName};
    }
}
