/*
 * Builds app records of a caller-chosen HSAppInfo subclass from PackageManager data, through one
 * shared fill step, for one package or for all installed ones. Records that an optional
 * HSAppFilter rejects are dropped. The subclass needs a public constructor that takes the package
 * name, or fill throws.
 */
package com.tormerio.device.common;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.eltevia.app.BaseApplication;

import java.util.ArrayList;

/** The records of the apps installed on the device, read from the PackageManager. */
public class AppInfoManager {
    private static final AppInfoManager instance = new AppInfoManager();

    public static AppInfoManager getInstance() {
        return instance;
    }

    /** True when the package is installed and the filter (if any) accepts it. */
    public boolean isValid(String packageName, HSAppFilter filter) {
        // Always builds a plain HSAppInfo, so here the filter sees the base class.
        HSAppInfo appInfo = createAppInfo(HSAppInfo.class, packageName);
        return appInfo != null && (filter == null || filter.matches(appInfo));
    }

    /** The record of the given class for the package, or null when it is not installed. */
    public HSAppInfo createAppInfo(Class<? extends HSAppInfo> type, String packageName) {
        PackageManager packageManager = BaseApplication.getContext().getPackageManager();
        try {
            // Text from the first colon on is cut, so "com.example.app:remote" looks up
            // "com.example.app".
            return fill(type, packageManager, packageManager.getPackageInfo(packageName.split(":")[0], 0));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The records of the given class of every installed app that the filter (if any) accepts. */
    public ArrayList<HSAppInfo> getInstalledAppInfoList(Class<? extends HSAppInfo> type, HSAppFilter filter) {
        PackageManager packageManager = BaseApplication.getContext().getPackageManager();
        ArrayList<HSAppInfo> list = new ArrayList<>();
        for (PackageInfo packageInfo : packageManager.getInstalledPackages(0)) {
            HSAppInfo appInfo = fill(type, packageManager, packageInfo);
            if (filter == null || filter.matches(appInfo)) {
                list.add(appInfo);
            }
        }
        return list;
    }

    private static HSAppInfo fill(Class<? extends HSAppInfo> type, PackageManager packageManager, PackageInfo packageInfo) {
        HSAppInfo appInfo;
        try {
            // getConstructor finds only public constructors, so a subclass without a public String
            // constructor fails here as IllegalArgumentException.
            appInfo = type.getConstructor(String.class).newInstance(packageInfo.packageName);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no " + type + "(String)", e);
        }
        ApplicationInfo info = packageInfo.applicationInfo;
        appInfo.installTime = packageInfo.firstInstallTime;
        appInfo.launchable = packageManager.getLaunchIntentForPackage(packageInfo.packageName) != null;
        // With no applicationInfo, the label and the three flags keep whatever values the new
        // record starts with.
        if (info != null) {
            appInfo.label = String.valueOf(info.loadLabel(packageManager));
            appInfo.system = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            appInfo.updated = (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
            appInfo.persistent = (info.flags & ApplicationInfo.FLAG_PERSISTENT) != 0;
        }
        // A plain system app gives false, a system app with an installed update gives true, and
        // any non-system app gives true.
        appInfo.removable = !appInfo.system || appInfo.updated;
        return appInfo;
    }
}
