package com.tormerio.device.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppInfoProviderTest {
    private static final int NON_SYSTEM = 1, EXCLUDE_NON_SYSTEM = 2, LAUNCHABLE = 0x400, ALL = 0x10000000,
            ONLY_INCLUDED = 0x20000000, NOT_IGNORED = 0x40000000;
    private Application app;

    @Before
    public void installPackages() throws Exception {
        app = RuntimeEnvironment.getApplication();
        install("com.example.chat", 0, true);
        install("com.example.notes", 0, false);
        install("com.example.settings", ApplicationInfo.FLAG_SYSTEM, true);
    }

    private void install(String name, int flags, boolean launchable) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.firstInstallTime = 1000;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        info.applicationInfo.nonLocalizedLabel = name.substring(12);
        shadowOf(app.getPackageManager()).installPackage(info);
        if (launchable) {
            ComponentName main = new ComponentName(name, name + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    /** A filter as it arrives from a caller: through a parcel (it has no setters). */
    private static HSAppFilter filter(int flags, List<String> included, List<String> excludePatterns) {
        Parcel parcel = Parcel.obtain();
        parcel.writeStringList(included);
        parcel.writeStringList(Collections.<String>emptyList());
        parcel.writeStringList(Collections.<String>emptyList());
        parcel.writeStringList(excludePatterns);
        parcel.writeList(Collections.emptyList());
        parcel.writeList(Collections.emptyList());
        parcel.writeInt(flags);
        parcel.setDataPosition(0);
        return HSAppFilter.CREATOR.createFromParcel(parcel);
    }

    private static HSAppFilter filter(int flags) {
        return filter(flags, Collections.<String>emptyList(), Collections.<String>emptyList());
    }

    private Bundle call(String method, Class<?> type, String packageName, HSAppFilter filter) throws Exception {
        Bundle extras = new Bundle();
        extras.putSerializable("EXTRA_KEY_CLASS_TYPE", type);
        extras.putString("EXTRA_KEY_PACKAGE_NAME", packageName);
        extras.putParcelable("EXTRA_KEY_APP_FILTER", filter);
        String authority = app.getPackageManager().getProviderInfo(new ComponentName(app, AppInfoProvider.class), 0).authority;
        return app.getContentResolver().call(Uri.parse("content://" + authority), method, null, extras);
    }

    @Test
    public void createsTheRecordOfTheGivenClassFromThePackageManager() throws Exception {
        HSAppUsageInfo chat = (HSAppUsageInfo) call("METHOD_CREATE_APP_INFO", HSAppUsageInfo.class, "com.example.chat:push", null).getParcelable("EXTRA_KEY_APP_INFO");
        assertEquals("com.example.chat", chat.getPackageName());
        assertEquals("chat", chat.label);
        assertEquals(1000, chat.installTime);
        assertTrue(chat.isLaunchable() && chat.isRemovable() && !chat.isSystem());
        HSAppInfo settings = call("METHOD_CREATE_APP_INFO", HSAppInfo.class, "com.example.settings", null).getParcelable("EXTRA_KEY_APP_INFO");
        assertTrue(settings.isSystem() && !settings.isRemovable());
        assertFalse(call("METHOD_CREATE_APP_INFO", HSAppInfo.class, "com.example.notes", null).<HSAppInfo>getParcelable("EXTRA_KEY_APP_INFO").isLaunchable());
        assertNull(call("METHOD_CREATE_APP_INFO", HSAppInfo.class, "com.example.none", null).getParcelable("EXTRA_KEY_APP_INFO"));
    }

    @Test
    public void listsTheInstalledAppsThatTheFilterAccepts() throws Exception {
        List<String> launchable = new ArrayList<>();
        for (HSAppInfo info : call("METHOD_GET_INSTALLED_APP_INFO_LIST", HSAppInfo.class, null, filter(LAUNCHABLE | ONLY_INCLUDED))
                .<HSAppInfo>getParcelableArrayList("EXTRA_KEY_APP_INFO_LIST")) {
            launchable.add(info.getPackageName());
        }
        Collections.sort(launchable);
        assertEquals(List.of("com.example.chat", "com.example.settings"), launchable);
    }

    @Test
    public void tellsWhetherAnInstalledPackageIsValidForTheFilter() throws Exception {
        assertTrue(call("METHOD_IS_VALID", null, "com.example.notes", filter(NON_SYSTEM | ONLY_INCLUDED)).getBoolean("EXTRA_KEY_IS_VALID"));
        assertFalse(call("METHOD_IS_VALID", null, "com.example.settings", filter(NON_SYSTEM | ONLY_INCLUDED)).getBoolean("EXTRA_KEY_IS_VALID"));
        assertFalse(call("METHOD_IS_VALID", null, "com.example.none", filter(0)).getBoolean("EXTRA_KEY_IS_VALID"));
    }

    @Test
    public void filterFlagsPackagesAndTheIgnoreList() {
        HSAppInfo user = new HSAppInfo("com.example.chat");
        HSAppInfo system = new HSAppInfo("com.example.settings");
        system.setSystem(true);
        HSAppInfo own = new HSAppInfo(app.getPackageName());
        HSAppInfo gms = new HSAppInfo("com.google.android.gms");
        // A new filter accepts all but the ignore list, which even the accept-all flag keeps out.
        assertTrue(filter(0).matches(user) && filter(0).matches(system));
        assertFalse(filter(0).matches(own) || filter(ALL).matches(gms));
        assertTrue(filter(NOT_IGNORED).matches(own));
        assertFalse(filter(EXCLUDE_NON_SYSTEM).matches(user));
        assertTrue(filter(EXCLUDE_NON_SYSTEM).matches(system));
        // An included package passes the reject-the-rest flag; an exclude pattern matches the whole name.
        assertTrue(filter(ONLY_INCLUDED, List.of("com.example.settings"), List.<String>of()).matches(system));
        assertFalse(filter(ONLY_INCLUDED).matches(system));
        assertFalse(filter(0, List.<String>of(), List.of("com\\.example\\..*")).matches(user));
        assertTrue(filter(0, List.<String>of(), List.of("com\\.example")).matches(user));
    }
}
